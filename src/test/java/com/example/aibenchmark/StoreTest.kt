package com.example.aibenchmark

import org.robolectric.RuntimeEnvironment
import app.util.TestResultUtil
import com.zallemex.commonutils.db.DBHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    @Test
    fun storedResultReadsBack() {
        val app = RuntimeEnvironment.getApplication() as AIBenchmarkApplication
        TestResultUtil.setImageClassificationAvgTime(app, 12.5f)
        assertEquals("12.5", TestResultUtil.getImageClassificationAvgTime(app))
        val stored = DBHelper.getDatabase(app).getKeyValueDao().queryByKey("ImageClassification_AvgTime")!!
        println("stored: " + stored.valueString)
    }
}
