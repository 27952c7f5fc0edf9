package app.util

import com.example.aibenchmark.AIBenchmarkApplication
import java.io.File

/**
 * Files that hold the per-frame results of the last run, in the app's files folder.
 */
object TestResultPaths {

    private fun path(name: String): String =
        AIBenchmarkApplication.instance!!.filesDir.absolutePath + File.separator + "test_result" + File.separator + name

    @JvmStatic
    fun getImageClassificationErrorPath(): String = path("image_classification_error.json")

    @JvmStatic
    fun getImageClassificationRunPath(): String = path("image_classification_run.json")

    @JvmStatic
    fun getObjectDetectionErrorPath(): String = path("object_detection_error.json")

    @JvmStatic
    fun getObjectDetectionRunPath(): String = path("object_detection_run.json")
}
