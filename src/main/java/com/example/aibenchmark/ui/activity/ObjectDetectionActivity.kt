/*
 * Runs a full-screen object-detection benchmark screen that BenchmarkService drives through local
 * broadcasts. onCreate registers a receiver for the loading, start, update and finish actions,
 * then gets the view model and tells the service to begin with the INITIALIZED action. Each update
 * broadcast carries an integer key into ObjectDetectionViewModel.sBitmapMap; the bitmap under that
 * key is drawn with its detected objects and then removed from the map. Receiver callbacks post
 * their UI work to the main looper. If the screen is paused before a finish broadcast sets
 * normalFinish, onPause reports the test to the service as interrupted and closes the activity.
 */
package com.example.aibenchmark.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.example.ai.entity.ObjectVerify
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity
import com.example.aibenchmark.service.BenchmarkService
import com.example.aibenchmark.widget.ImagePlayerView

import app.util.AIModel
import app.util.AppLog
import app.util.FullscreenUtil
import app.util.ObjectDetectionViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class ObjectDetectionActivity : BaseActivity() {

    /**
     * Set to true only by finishTest, just before finish(). The onPause that follows then skips
     * stopTest, so a completed run is not reported as interrupted.
     */
    private var normalFinish: Boolean = false

    /**
     * Each instance registers and unregisters its own, so an old instance destroyed after a new
     * one was created leaves the new one's receiver in place.
     */
    private var testingReceiver: BroadcastReceiver? = null

    companion object {
        val TAG: String = ObjectDetectionActivity::class.java.simpleName
        /**
         * Builds an explicit intent for this activity, with no action and no extras.
         */
        fun getActionIntent(pContext: Context): Intent =
            Intent().also {
                it.setClass(pContext, ObjectDetectionActivity::class.java)
            }

        /**
         * Held in the companion object, so it is shared by every instance, and each onCreate
         * replaces it.
         */
        private lateinit var viewModel: ObjectDetectionViewModel
    }

    override fun onCreate(bundle: Bundle?) {
        // Only writes the flag when there is saved state; on a first launch the bundle is null and
        // this line does nothing.
        bundle?.putBoolean("key_is_full_screen", true)
        super.onCreate(bundle)
        FullscreenUtil.setFullscreen(this@ObjectDetectionActivity)
        setContentView(R.layout.activity_object_detection)
        // Registered before initViewModel because initializedUI starts the service. Loading and
        // start broadcasts sent right away therefore find a receiver already in place.
        registerTestingReceiver()
        initViewModel()
    }


    override fun onPause() {
        super.onPause()
        // Any pause ends the test as interrupted unless finishTest has already run, including the
        // screen being covered or the app going to the background.
        if (!normalFinish) {
            stopTest(true)
        }
    }

    /**
     * Full-screen mode is applied again on every configuration change, before the superclass
     * handles the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        FullscreenUtil.setFullscreen(this@ObjectDetectionActivity)
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // back navigation is disabled while the test is running
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes the back key by returning true, so the default back handling never runs.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }


    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Returns false without calling super, so no touch event reaches any view in this window.
        return false
    }


    override fun onDestroy() {
        // Unregisters only this instance's receiver, keeping the pairing described on
        // testingReceiver.
        if (testingReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(testingReceiver!!)
        }
        findViewById<ImagePlayerView>(R.id.object_detection_player)?.apply {
            /**
             * 需要手动释放 SurfaceTexture
             */
            surfaceTexture?.release()
        }
        System.gc()
        // Cleared so the flag does not carry a completed state past destruction.
        normalFinish = false
        AppLog.i(TAG, "onDestroy :: I am recycled")
        super.onDestroy()
    }

    private fun initViewModel() {
        // The provider scopes the view model to this activity, and the result is stored in the
        // shared companion field.
        viewModel = ViewModelProvider(this)[ObjectDetectionViewModel::class.java]
        initializedUI()
    }

    private fun registerTestingReceiver() {
        testingReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent != null) {
                    when (intent.action) {
                        BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_START -> {
                            this@ObjectDetectionActivity.hideLoadingView()
                        }

                        BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_FINISH -> {
                            this@ObjectDetectionActivity.finishTest()
                        }

                        BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_UPDATE -> {
                            // The key falls back to 0 when the extra is absent.
                            val key = intent.getIntExtra(BenchmarkService.EXTRA_BITMAP_KEY, 0)
                            val videoObjects =
                                intent.getParcelableArrayListExtra<ObjectVerify>(BenchmarkService.EXTRA_VIDEO_OBJECT)
                            val videoProgress = intent.getIntExtra(BenchmarkService.EXTRA_VIDEO_PROGRESS, 0)
                            this@ObjectDetectionActivity.updateUI(key, videoObjects, videoProgress)
                        }

                        BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_LOADING -> {
                            // Progress falls back to 0 when the extra is absent, which resets the
                            // bar.
                            val progress = intent.getIntExtra(BenchmarkService.EXTRA_LOADING_PROGRESS, 0)
                            this@ObjectDetectionActivity.updateLoadProgress(progress)
                        }
                    }
                }
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(
                testingReceiver!!, IntentFilter().also {
                    // handle when video testing loading progress
                    it.addAction(BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_LOADING)
                    // handle when start testing
                    it.addAction(BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_START)
                    // handle when update testing view
                    it.addAction(BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_UPDATE)
                    // handle when testing finished
                    it.addAction(BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_FINISH)
                })
    }

    private fun updateLoadProgress(progress: Int = 0) {
        Handler(Looper.getMainLooper()).post {
            AppLog.i(TAG, "updateLoadProgress::$progress")
            // Runs on the main looper because it touches a view, whichever thread delivered the
            // broadcast.
            findViewById<ProgressBar>(R.id.object_detection_load_progress).progress = progress
        }
    }

    /**
     * For example, with key 5 in the map, the bitmap is drawn with pVideoObject, the progress text
     * is filled from unit_percent with pVideoProgress, and entry 5 is removed. If the key is
     * missing, neither the frame nor the text changes.
     */
    private fun updateUI(pKey: Int, pVideoObject: ArrayList<ObjectVerify>, pVideoProgress: Int) {
        Handler(Looper.getMainLooper()).post {
            if (ObjectDetectionViewModel.sBitmapMap.size > 0) {
                ObjectDetectionViewModel.sBitmapMap[pKey]?.let {
                    findViewById<ImagePlayerView>(R.id.object_detection_player)
                        .drawBitmap(it, pVideoObject)
                    findViewById<TextView>(R.id.object_detection_player_progress)
                        .text =
                        getString(R.string.unit_percent, pVideoProgress)
                    //移除使用后的Bitmap
                    ObjectDetectionViewModel.sBitmapMap.remove(pKey)
                }
            }
        }
    }

    private fun hideLoadingView() {
        Handler(Looper.getMainLooper()).post {
            // GONE removes the loading overlay from layout so the player area shows.
            findViewById<ConstraintLayout>(R.id.object_detection_load).visibility = View.GONE
        }
    }

    private fun stopTest(pInterrupted: Boolean) {
        // The service is told first, with the interrupted flag, and then the activity closes. The
        // only caller here passes true.
        BenchmarkService.finishObjectDetectionTest(this, pInterrupted)
        finish()
    }

    private fun initializedUI() {
        // Shows the name of the configured detection model, using the string resource id that
        // AIModel returns.
        findViewById<TextView>(R.id.object_detection_load_progress_mode).text =
            getString(AIModel.getObjectDetectionAIModelName(this))
        // notify detection should be started
        BenchmarkService.startService(this, BenchmarkService.ACTION_BENCH_OBJECT_DETECTION_INITIALIZED)
    }

    private fun finishTest() {
        Handler(Looper.getMainLooper()).post {
            // Set before finish() because finishing triggers onPause, which checks this flag.
            normalFinish = true
            finish()
        }
    }

}
