/*
 * Builds one text block from the stored results of the last image classification and object
 * detection runs. Each entry is a string resource title followed by its value from TestResultUtil.
 * All values are read once in onCreate, so the text does not refresh while the screen is open, and
 * the up arrow returns through BaseActivity.
 */
package com.example.aibenchmark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.util.TestResultUtil
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

/**
 * The details of the last run as stored by TestResultUtil: average times, confidence and
 * overlap, and the frames, with the wrong ones apart.
 */
class HiddenTestDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hidden_test_details)
        initToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.test_details)
        // Title and value pairs in display order; the four error and run getters are passed true,
        // and the others get the context.
        val details = listOf(
            R.string.image_classification_avg_time to TestResultUtil.getImageClassificationAvgTime(this),
            R.string.image_classification_avg_confidence to TestResultUtil.getImageClassificationAvgConfidence(this),
            R.string.image_classification_error_count to TestResultUtil.getImageClassificationErrorCount(this),
            R.string.image_classification_errors to TestResultUtil.getImageClassificationError(true),
            R.string.image_classification_runs to TestResultUtil.getImageClassificationRun(true),
            R.string.object_detection_avg_time to TestResultUtil.getObjectDetectionAvgTime(this),
            R.string.object_detection_avg_iou to TestResultUtil.getObjectDetectionAvgIOU(this),
            R.string.object_detection_error_count to TestResultUtil.getObjectDetectionErrorCount(this),
            R.string.object_detection_errors to TestResultUtil.getObjectDetectionError(true),
            R.string.object_detection_runs to TestResultUtil.getObjectDetectionRun(true)
        )
        // Joins each pair as title, colon and value, with a blank line between entries, for
        // example "Title: 12", an empty line, then the next entry.
        findViewById<TextView>(R.id.hidden_test_details_text).text =
            details.joinToString("\n\n") { (name, value) -> getString(name) + ": " + value }
    }

    companion object {
        fun getHiddenTestDetailsIntent(context: Context): Intent = Intent(context, HiddenTestDetailsActivity::class.java)
    }
}
