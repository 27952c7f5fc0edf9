/*
 * Offers two data actions: opening a web page for deleting data, and opting out of data
 * collection. onCreate calls init before initToolbar because the toolbar title reads
 * dataManagementTitle, which init fills from resources; reversing the two calls would set an empty
 * title. The opt-out path stores the flag through BenchmarkStateHolder, starts AIBenchmarkStart
 * and then finishes this screen.
 */
package com.example.aibenchmark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.util.BenchmarkStateHolder
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

class DataManagementActivity : BaseActivity(), View.OnClickListener {
    /**
     * Both fields stay empty until init runs.
     */
    private var dataManagementTitle: String = ""
    private var dataManagementUrl: String = ""
    companion object {
        fun getDataManagementIntent(pContext: Context): Intent {
            return Intent(pContext, DataManagementActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_management)

        init()
        initToolbar()
        initView()
    }

    /**
     * Only the two views registered in initView send clicks here; any other id falls through
     * without action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.delete_my_data -> {
                // Unlike the About screen rows, this row opens the page without a network check.
                WebBrowserActivity.start(this, dataManagementUrl, dataManagementTitle)
            }
            R.id.do_not_collect_data -> {
                // The flag is set before AIBenchmarkStart is launched.
                BenchmarkStateHolder.setCollectData(this, false)
                startActivity(Intent(this, AIBenchmarkStart::class.java))
                // Finishing removes this screen from the back stack, so Back does not return to
                // it.
                finish()
            }
        }
    }

    private fun init() {
        dataManagementTitle = getString(R.string.data_management)
        dataManagementUrl = getString(R.string.app_data_management_url)
    }

    override fun initToolbar() {
        super.initToolbar()
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(dataManagementTitle)
    }

    private fun initView() {
        findViewById<View>(R.id.delete_my_data).setOnClickListener(this)
        findViewById<View>(R.id.do_not_collect_data).setOnClickListener(this)
    }
}
