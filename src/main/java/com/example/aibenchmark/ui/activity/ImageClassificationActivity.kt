/*
 * Runs the image classification test screen, driven by local broadcasts from BenchmarkService.
 * onCreate registers the receiver before asking the service to start, so broadcasts sent in reply
 * reach it. Loading moves the progress bar, start hides the loading panel, and each update shows
 * the current image and adds it to the grid cell of its label's group. Finish closes the screen.
 * Touches and the back key are swallowed, and pausing before the finish broadcast tells the
 * service to end the test early.
 */
package com.example.aibenchmark.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AIModel
import app.util.FullscreenUtil
import app.util.ImageGroupViewHolder
import app.util.ImageViewHolder
import app.util.InstallHelper
import com.example.ai.entity.ObjectLabel
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity
import com.example.aibenchmark.service.BenchmarkService
import com.example.aibenchmark.ui.model.entity.Image
import com.example.aibenchmark.ui.model.entity.ImageGroup

/**
 * The image classification test: loading progress while the engine prepares, then each image
 * with the label it got, sorted into the group of that label. The test's end closes the screen;
 * leaving it before interrupts the test.
 */
class ImageClassificationActivity : BaseActivity() {

    /**
     * Set only by the finish broadcast; onPause reads it to tell the end of the test from the user
     * leaving.
     */
    private var normalFinish = false
    private var groupNames: List<String> = emptyList()
    /**
     * One image list per group, in the order of groupNames, so a label's groupId indexes both and
     * is also the adapter position.
     */
    private val groupImages = ArrayList<MutableList<Image>>()
    private lateinit var groupAdapter: GroupAdapter
    private lateinit var currentImage: ImageViewHolder

    private val testingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_LOADING ->
                    findViewById<ProgressBar>(R.id.image_classification_load_progress).progress =
                        intent.getIntExtra(BenchmarkService.EXTRA_LOADING_PROGRESS, 0)
                BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_START ->
                    findViewById<View>(R.id.image_classification_load).visibility = View.GONE
                BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_UPDATE -> {
                    // An update missing its image or its label is dropped by returning from
                    // onReceive.
                    val image = intent.getParcelableExtra<Image>(BenchmarkService.EXTRA_IMAGE) ?: return
                    val label = intent.getParcelableExtra<ObjectLabel>(BenchmarkService.EXTRA_LABEL) ?: return
                    showResult(image, label)
                }
                BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_FINISH -> {
                    normalFinish = true
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FullscreenUtil.setFullscreen(this)
        setContentView(R.layout.activity_image_classification)
        LocalBroadcastManager.getInstance(this).registerReceiver(testingReceiver, IntentFilter().apply {
            addAction(BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_LOADING)
            addAction(BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_START)
            addAction(BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_UPDATE)
            addAction(BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_FINISH)
        })
        currentImage = ImageViewHolder(findViewById(R.id.image_classification_image))
        groupNames = InstallHelper.getGroups(this).map { it.name }
        // Creates one empty list per group name, so the two lists have equal sizes, which
        // onBindViewHolder relies on.
        groupNames.forEach { _ -> groupImages.add(ArrayList()) }
        groupAdapter = GroupAdapter()
        findViewById<RecyclerView>(R.id.image_classification_groups).apply {
            layoutManager = GridLayoutManager(this@ImageClassificationActivity, 2)
            adapter = groupAdapter
        }
        findViewById<TextView>(R.id.image_classification_load_progress_mode).text =
            getString(AIModel.getImageClassificationAIModelName(this))
        BenchmarkService.startService(this, BenchmarkService.ACTION_BENCH_IMAGE_CLASSIFICATION_INITIALIZED)
    }

    private fun showResult(image: Image, label: ObjectLabel) {
        currentImage.updateData(image)
        findViewById<TextView>(R.id.image_classification_label).text = label.name
        // A groupId with no matching list, such as a negative one or one past the last group, is
        // skipped; otherwise the image is added and only that grid cell is rebound.
        groupImages.getOrNull(label.groupId)?.let {
            it.add(image)
            groupAdapter.notifyItemChanged(label.groupId)
        }
    }

    override fun onPause() {
        super.onPause()
        // Reached when the screen is paused before the finish broadcast: the service is told to
        // finish the test with the flag true, and this screen closes as well.
        if (!normalFinish) {
            BenchmarkService.finishImageClassificationTest(this, true)
            finish()
        }
    }

    override fun onDestroy() {
        // Unregistered here rather than in onPause, so broadcasts keep reaching the receiver until
        // the screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testingReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // back navigation is disabled while the test is running
    }

    /**
     * Returns true for the back key, consuming it before the default handling; all other keys go
     * to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)

    /**
     * Returns false without dispatching, so no view on this screen receives touches.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean = false

    private inner class GroupAdapter : RecyclerView.Adapter<ImageGroupViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ImageGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image_group, parent, false))

        /**
         * Wraps the live list of that group in a new ImageGroup, so the cell shows every image
         * added so far.
         */
        override fun onBindViewHolder(holder: ImageGroupViewHolder, position: Int) =
            holder.updateData(ImageGroup(groupNames[position], groupImages[position]))

        override fun getItemCount() = groupNames.size
    }

    companion object {
        fun getActionIntent(context: Context): Intent = Intent(context, ImageClassificationActivity::class.java)
    }
}
