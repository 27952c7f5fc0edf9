/*
 * Switches the main screen between two views: the test start fragment and a list of scores.
 * handleAction picks one from the launching or newly delivered intent. The receiver switches on
 * the service's finish and stop broadcasts, and the reset button returns to the start fragment.
 * The score list is rebuilt each time it is shown: a total row plus one expanded row per scene,
 * each with speed and accuracy subitems, with each score read from CommonJni by its id.
 */
package com.example.aibenchmark.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AIModel
import app.util.AppConfig
import app.util.DeviceInfoAliasHelp
import app.util.TestResultAdapter
import app.util.TestStartFragment
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity
import com.example.aibenchmark.service.BenchmarkService
import com.zallemex.commonutils.jni.CommonJni
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

/**
 * The main screen: the start of a test, and the scores (total, per scene and per item) once a
 * run has finished or when the details are asked for. About is in the menu.
 */
class MainActivity : BaseActivity(), TestStartFragment.OnTestStartFragmentListener, FlexibleAdapter.OnItemClickListener {

    private lateinit var resultList: RecyclerView
    private lateinit var fragmentContainer: View

    private val testReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BenchmarkService.ACTION_TEST_FINISHED -> showResults()
                // A stopped test returns to the start fragment without auto start.
                BenchmarkService.ACTION_TEST_STOP -> showTestStart(false)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initToolbar()
        resultList = findViewById(R.id.main_result_list)
        fragmentContainer = findViewById(R.id.main_fragment_container)
        resultList.layoutManager = LinearLayoutManager(this)
        resultList.addItemDecoration(TestResultAdapter.ItemDecoration(this))
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver, IntentFilter().apply {
            addAction(BenchmarkService.ACTION_TEST_FINISHED)
            addAction(BenchmarkService.ACTION_TEST_STOP)
        })
        handleAction(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent, so later reads of intent return it rather than the one that
        // created the screen.
        setIntent(intent)
        handleAction(intent)
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(testReceiver)
        super.onDestroy()
    }

    /**
     * Details shows the scores, and auto test shows the start fragment with auto start. Any other
     * action, or none, shows the scores only when AppConfig reports a stored score and the plain
     * start fragment otherwise.
     */
    private fun handleAction(intent: Intent?) {
        when (intent?.action) {
            ACTION_TEST_DETAILS -> showResults()
            ACTION_AUTO_TEST -> showTestStart(true)
            else -> if (AppConfig.hasScore(this)) showResults() else showTestStart(false)
        }
    }

    private fun showTestStart(autoStart: Boolean) {
        resultList.visibility = View.GONE
        fragmentContainer.visibility = View.VISIBLE
        // Puts 1 under ARG_ACTION for auto start and 0 otherwise; each call replaces the fragment
        // with a new one.
        val fragment = TestStartFragment.newInstance(Bundle().apply { putInt(TestStartFragment.ARG_ACTION, if (autoStart) 1 else 0) })
        // commitAllowingStateLoss lets a broadcast switch views even after the state has been
        // saved, but the change can then be lost if the screen is recreated.
        supportFragmentManager.beginTransaction().replace(R.id.main_fragment_container, fragment).commitAllowingStateLoss()
    }

    /** A scene's row, expanded, with its speed and accuracy items below it. */
    private fun scene(sid: Int, nameRes: Int, iconRes: Int, modelNameRes: Int, speedId: Int, accuracyId: Int) =
        TestResultAdapter.ItemSIDScore(sid, nameRes, iconRes, CommonJni.getScore(this, sid), modelNameRes).apply {
            // Needs this@MainActivity because inside apply, this is the scene row, not the
            // context.
            addSubItem(TestResultAdapter.ItemBIDScore(speedId, R.string.speed, iconRes, CommonJni.getScore(this@MainActivity, speedId)))
            addSubItem(TestResultAdapter.ItemBIDScore(accuracyId, R.string.accuracy, iconRes, CommonJni.getScore(this@MainActivity, accuracyId)))
            // Marked expanded, so expandItemsAtStartUp opens the row with its two subitems
            // showing.
            isExpanded = true
        }

    private fun showResults() {
        // Three top rows in order: total, image classification and object detection; each scene
        // passes its own model name resource and its speed and accuracy ids.
        val items: MutableList<AbstractFlexibleItem<*>> = mutableListOf(
            TestResultAdapter.ItemToTalScore(CommonJni.SID_ALL, deviceName(), R.string.total_score, R.mipmap.ic_launcher,
                CommonJni.getScore(this, CommonJni.SID_ALL)),
            scene(CommonJni.SID_ImageClassification, R.string.image_classification, R.mipmap.ic_image_classification,
                AIModel.getImageClassificationAIModelName(this), CommonJni.BID_ImageClassification_Speed, CommonJni.BID_ImageClassification_Accuracy),
            scene(CommonJni.SID_ObjectDetection, R.string.object_detection, R.mipmap.ic_object_detection,
                AIModel.getObjectDetectionAIModelName(this), CommonJni.BID_ObjectDetection_Speed, CommonJni.BID_ObjectDetection_Accuracy))
        // Builds a new adapter on each call, so every score is read again whenever the list is
        // shown; this screen is passed as the click listener.
        val adapter = TestResultAdapter(items, this, true)
        resultList.adapter = adapter
        // Called after the adapter is attached, to open the rows marked expanded.
        adapter.expandItemsAtStartUp()
        fragmentContainer.visibility = View.GONE
        resultList.visibility = View.VISIBLE
    }

    /**
     * Uses the stored alias when it is present, else the device's build model name.
     */
    private fun deviceName(): String = DeviceInfoAliasHelp.getLocalData(this).alias ?: android.os.Build.MODEL

    /** The total row's button starts a new test. */
    override fun onItemClick(view: View, position: Int): Boolean {
        // Handles only the reset button; returning false for other views leaves their clicks
        // unconsumed.
        if (view.id == R.id.buttonReset) {
            showTestStart(false)
            return true
        }
        return false
    }

    override fun onTestStart() {
    }

    override fun onDownload() {
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the about item in code under the id that onOptionsItemSelected checks.
        menu.add(Menu.NONE, R.id.main_menu_about, Menu.NONE, R.string.About)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.main_menu_about) {
            startActivity(AboutUsActivity.getAboutUsActivityIntent(this))
            return true
        }
        // Other items, such as the up arrow, go to BaseActivity, which finishes the screen on
        // home.
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val ACTION_AUTO_TEST = "main_action_auto_test"
        const val ACTION_TEST_DETAILS = "main_action_test_details"

        /**
         * The action string picks the view in handleAction; an unknown action falls back to the
         * stored score check.
         */
        fun getActionIntent(context: Context, action: String): Intent =
            Intent(context, MainActivity::class.java).setAction(action)
    }
}
