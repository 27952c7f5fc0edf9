/*
 * Stores and reads back the results of image-classification and object-detection test runs,
 * keeping the values as encrypted text. Scalar figures go into the DBHelper key-value table under
 * the fixed keys below. These are average time, average confidence or IOU, error count and the
 * change-res string. Each setter turns its number into a string and passes it through
 * CommonJni.aesEncryptionString, and each getter reads the row back through aesDecryptionString.
 * The FramesVerify error and run lists are serialised by JsonUtil and written to files at
 * TestResultPaths locations. They are read back either decrypted or wrapped in double quotes.
 */
package app.util

import android.content.Context
import com.zallemex.commonutils.db.DBHelper
import com.zallemex.commonutils.db.entity.KeyValue
import com.zallemex.commonutils.jni.CommonJni
import com.example.ai.entity.FramesVerify

/**
 * 测试结果数据存储
 */
object TestResultUtil {
    /**
     * Keys for the image-classification rows in the key-value table. Error and Run are also
     * deleted by cleanData, although the lists themselves are written to files rather than to
     * these keys.
     */
    private const val imageClassificationAvgTime = "ImageClassification_AvgTime"
    private const val imageClassificationAvgConfidence = "ImageClassification_AvgConfidence"
    private const val imageClassificationErrorCount = "ImageClassification_ErrorCount"
    private const val imageClassificationError = "ImageClassification_Error"
    private const val imageClassificationRun = "ImageClassification_Run"

    /**
     * Object-detection counterparts of the keys above, used in the same way.
     */
    private const val objectDetectionAvgTime = "ObjectDetection_AvgTime"
    private const val objectDetectionAvgIOU = "ObjectDetection_AvgIOU"
    private const val objectDetectionErrorCount = "ObjectDetection_ErrorCount"
    private const val objectDetectionError = "ObjectDetection_Error"
    private const val objectDetectionRun = "ObjectDetection_Run"

    /**
     * Change-res key; cleanData does not delete it, so its value survives a cleanup.
     */
    private const val testChangeRes = "TestChangeRes"

    /**
     * 清空结果数据
     */
    fun cleanData(pContext: Context) {
        // Deletes the five classification and five detection keys in order. The files written by
        // the list setters are not touched here.
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        try {
            keyValueDao.deleteByKey(imageClassificationAvgTime)
            keyValueDao.deleteByKey(imageClassificationAvgConfidence)
            keyValueDao.deleteByKey(imageClassificationErrorCount)
            keyValueDao.deleteByKey(imageClassificationError)
            keyValueDao.deleteByKey(imageClassificationRun)

            keyValueDao.deleteByKey(objectDetectionAvgTime)
            keyValueDao.deleteByKey(objectDetectionAvgIOU)
            keyValueDao.deleteByKey(objectDetectionErrorCount)
            keyValueDao.deleteByKey(objectDetectionError)
            keyValueDao.deleteByKey(objectDetectionRun)
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the string encrypted, like the numeric setters, so only getTestChangeRes returns it
     * readable.
     */
    fun setTestChangeRes(pContext: Context, changeRes: String) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(KeyValue(key = testChangeRes, valueString = CommonJni.aesEncryptionString(changeRes)))
    }

    fun getTestChangeRes(pContext: Context): String {
        // When no row exists, the value falls back to an empty string, which is still passed to
        // the decryption call.
        val value = DBHelper.getDatabase(pContext).getKeyValueDao().queryByKey(testChangeRes)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * The float is stored through its toString form, so 12.5f is encrypted as "12.5"; getters
     * return that text, not a Float.
     */
    fun setImageClassificationAvgTime(pContext: Context, time: Float) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = imageClassificationAvgTime,
                valueString = CommonJni.aesEncryptionString(time.toString())
            )
        )
    }

    /**
     * Returns the decrypted string form of the stored average time, and callers must parse it
     * themselves.
     */
    fun getImageClassificationAvgTime(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(imageClassificationAvgTime)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    fun setImageClassificationAvgConfidence(pContext: Context, confidence: Float) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = imageClassificationAvgConfidence,
                valueString = CommonJni.aesEncryptionString(confidence.toString())
            )
        )
    }

    fun getImageClassificationAvgConfidence(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(imageClassificationAvgConfidence)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * The Int is stored the same way, so 3 is encrypted as "3".
     */
    fun setImageClassificationErrorCount(pContext: Context, errorCount: Int) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = imageClassificationErrorCount,
                valueString = CommonJni.aesEncryptionString(errorCount.toString())
            )
        )
    }

    fun getImageClassificationErrorCount(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(imageClassificationErrorCount)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * With encryption true (the default), the JSON of the list is encrypted before writing; with
     * false, the plain JSON is written. getImageClassificationError must be called with the
     * matching decryption flag.
     */
    fun setImageClassificationError(errors: ArrayList<FramesVerify>, encryption: Boolean = true) {
        val value = if (encryption) CommonJni.aesEncryptionString(JsonUtil.toJson(errors))
        else JsonUtil.toJson(errors)
        IoUtil.writeFile(TestResultPaths.getImageClassificationErrorPath(), value, false, false)
    }

    /**
     * 根据 decryption 返回解密后的数据，或加上引号的原始数据
     */
    fun getImageClassificationError(decryption: Boolean = false): String {
        // Reads the whole file as one string, whichever form the setter wrote.
        val value = IoUtil.readFile(TestResultPaths.getImageClassificationErrorPath(), false)
        // With the default false, no decryption happens and the raw text is wrapped in quotes. A
        // file holding abc returns "abc" including the two quote characters, so an encrypted file
        // comes back quoted but still encrypted.
        return if (decryption)
            CommonJni.aesDecryptionString(value)
        else
            "\"$value\""
    }

    /**
     * Same write path as setImageClassificationError, but to the run file.
     */
    fun setImageClassificationRun(runs: ArrayList<FramesVerify>, encryption: Boolean = true) {
        val value = if (encryption) CommonJni.aesEncryptionString(JsonUtil.toJson(runs))
        else JsonUtil.toJson(runs)
        IoUtil.writeFile(TestResultPaths.getImageClassificationRunPath(), value, false, false)
    }

    /**
     * Mirrors getImageClassificationError for the run file, including the quoting when decryption
     * is false.
     */
    fun getImageClassificationRun(decryption: Boolean = false): String {
        val value = IoUtil.readFile(TestResultPaths.getImageClassificationRunPath(), false)
        return if (decryption)
            CommonJni.aesDecryptionString(value)
        else
            "\"$value\""
    }

    /**
     * Detection average time, stored encrypted in its toString form, as for classification.
     */
    fun setObjectDetectionAvgTime(pContext: Context, time: Float) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = objectDetectionAvgTime,
                valueString = CommonJni.aesEncryptionString(time.toString())
            )
        )
    }

    fun getObjectDetectionAvgTime(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(objectDetectionAvgTime)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * The IOU float is stored as text, so 0.75f becomes "0.75" before encryption.
     */
    fun setObjectDetectionAvgIOU(pContext: Context, iou: Float) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = objectDetectionAvgIOU,
                valueString = CommonJni.aesEncryptionString(iou.toString())
            )
        )
    }

    fun getObjectDetectionAvgIOU(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(objectDetectionAvgIOU)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * Detection error count, stored as the encrypted decimal string of the Int.
     */
    fun setObjectDetectionErrorCount(pContext: Context, errorCount: Int) {
        val keyValueDao = DBHelper.getDatabase(pContext).getKeyValueDao()
        keyValueDao.insert(
            KeyValue(
                key = objectDetectionErrorCount,
                valueString = CommonJni.aesEncryptionString(errorCount.toString())
            )
        )
    }

    fun getObjectDetectionErrorCount(pContext: Context): String {
        val value = DBHelper.getDatabase(pContext).getKeyValueDao()
            .queryByKey(objectDetectionErrorCount)?.valueString ?: ""
        return CommonJni.aesDecryptionString(value)
    }

    /**
     * Detection error list: JSON via JsonUtil, encrypted unless encryption is false, then written
     * to the detection error file.
     */
    fun setObjectDetectionError(errors: ArrayList<FramesVerify>, encryption: Boolean = true) {
        val value = if (encryption) CommonJni.aesEncryptionString(JsonUtil.toJson(errors))
        else JsonUtil.toJson(errors)
        IoUtil.writeFile(TestResultPaths.getObjectDetectionErrorPath(), value, false, false)
    }

    /**
     * decryption must match the flag used when the file was written; otherwise the caller gets
     * quoted encrypted text or decrypts plain JSON.
     */
    fun getObjectDetectionError(decryption: Boolean = false): String {
        val value = IoUtil.readFile(TestResultPaths.getObjectDetectionErrorPath(), false)
        return if (decryption)
            CommonJni.aesDecryptionString(value)
        else
            "\"$value\""
    }

    /**
     * Detection run list, written with the same encryption rule as the other list setters.
     */
    fun setObjectDetectionRun(runs: ArrayList<FramesVerify>, encryption: Boolean = true) {
        val value = if (encryption) CommonJni.aesEncryptionString(JsonUtil.toJson(runs))
        else JsonUtil.toJson(runs)
        IoUtil.writeFile(TestResultPaths.getObjectDetectionRunPath(), value, false, false)
    }

    /**
     * 读取 json 格式数据，根据 decryption 返回解密后的数据，或加上引号的原始数据
     */
    fun getObjectDetectionRun(decryption: Boolean = false): String {
        // The quoted form, for example "xyz" with the quotes included, lets the raw file text be
        // placed where a JSON string value is expected.
        val value = IoUtil.readFile(TestResultPaths.getObjectDetectionRunPath(), false)
        return if (decryption)
            CommonJni.aesDecryptionString(value)
        else
            "\"$value\""
    }
}
