/*
 * Checks the key-value store reached through DBHelper's DAO and TestResultUtil, and the native
 * score keeping in CommonJni. Values are written through TestResultUtil and read back through it
 * or straight from the DAO, while StandInServer.decrypt confirms that the stored text is the
 * native AES cipher text. Scores are saved per item 1 to 4 and summed by updateScore into ids 100,
 * 101 and 102. getLastScore reloads them after resetScore has cleared them.
 */
package com.example.aibenchmark

import app.util.TestResultUtil
import com.zallemex.commonutils.db.DBHelper
import com.zallemex.commonutils.db.entity.KeyValue
import com.zallemex.commonutils.jni.CommonJni
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The key-value store (Room, native AES) and the native scores. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = DBHelper.getDatabase(app).getKeyValueDao()

    @Test
    fun resultStoredThroughTestResultUtilReadsBack() {
        TestResultUtil.setImageClassificationAvgTime(app, 12.5f)
        // The float 12.5 reads back as the text 12.5.
        assertEquals("12.5", TestResultUtil.getImageClassificationAvgTime(app))
        // stored encrypted, under the app's own key
        val stored = dao.queryByKey("ImageClassification_AvgTime")!!.valueString!!
        assertNotEquals("12.5", stored)
        assertEquals("12.5", StandInServer.decrypt(stored))
    }

    @Test
    fun secondInsertReplacesTheKeyAndEmptyOrMissingValuesReadEmpty() {
        TestResultUtil.setObjectDetectionErrorCount(app, 3)
        TestResultUtil.setObjectDetectionErrorCount(app, 5)
        assertEquals("5", TestResultUtil.getObjectDetectionErrorCount(app))
        // Only one row carries the key in group 0, so the second set replaced the first instead of
        // adding a row.
        assertEquals(1, dao.queryByGroupId(0).count { it.key == "ObjectDetection_ErrorCount" })

        TestResultUtil.setTestChangeRes(app, "")
        assertEquals("", TestResultUtil.getTestChangeRes(app))
        // A key never written reads as an empty string as well.
        assertEquals("", TestResultUtil.getObjectDetectionAvgIOU(app))

        dao.insert(KeyValue("arrays", intArrayOf(1, 2, 3)))
        // KeyValue also holds int arrays, which read back in order.
        assertEquals(listOf(1, 2, 3), dao.queryByKey("arrays")!!.valueIntArray!!.toList())
        TestResultUtil.setImageClassificationAvgConfidence(app, 0.5f)
        TestResultUtil.setObjectDetectionAvgIOU(app, 0.5f)
        TestResultUtil.cleanData(app)
        // cleanData removes the error count row entirely rather than blanking it.
        assertNull(dao.queryByKey("ObjectDetection_ErrorCount"))
        // the averages of an earlier run go too
        assertEquals("", TestResultUtil.getImageClassificationAvgConfidence(app))
        assertEquals("", TestResultUtil.getObjectDetectionAvgIOU(app))
    }

    @Test
    fun itemScoresGiveSceneAndTotalScoresThatSurviveAReload() {
        CommonJni.resetScore()
        for ((item, score) in mapOf(1 to 100, 2 to 200, 3 to 30, 4 to 40)) {
            assertEquals(0, CommonJni.saveScore(app, item, score))
        }
        CommonJni.updateScore(app)
        // Scene 100 sums items 1 and 2 (100 + 200), scene 101 sums items 3 and 4 (30 + 40), and
        // 102 holds the total, 370.
        assertEquals(300, CommonJni.getScore(app, 100))
        assertEquals(70, CommonJni.getScore(app, 101))
        assertEquals(370, CommonJni.getScore(app, 102))

        CommonJni.resetScore()
        // resetScore clears the scores in memory; getLastScore then reloads the saved ones, item
        // scores included.
        assertEquals(0, CommonJni.getScore(app, 102))
        CommonJni.getLastScore()
        assertEquals(370, CommonJni.getScore(app, 102))
        assertEquals(200, CommonJni.getScore(app, 2))
    }

    @Test
    fun onlyItemScoresCanBeSavedAndDecryptionRejectsForeignText() {
        // Only item ids are accepted: scene id 100 and id 0 both return -1.
        assertEquals(-1, CommonJni.saveScore(app, 100, 5))
        assertEquals(-1, CommonJni.saveScore(app, 0, 5))
        // Text that is not cipher text and null both decrypt to an empty string.
        assertEquals("", CommonJni.aesDecryptionString("not cipher text"))
        assertEquals("", CommonJni.aesDecryptionString(null))
        val text = "ünïcödé ✓ 测试"
        assertEquals(text, CommonJni.aesDecryptionString(CommonJni.aesEncryptionString(text)))
        // The native cipher and StandInServer.decrypt agree, multi-byte characters included.
        assertEquals(text, StandInServer.decrypt(CommonJni.aesEncryptionString(text)))
    }
}
