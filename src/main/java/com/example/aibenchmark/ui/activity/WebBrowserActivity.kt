/*
 * Opens the URL from the start intent in an in-app WebView, with the title from the same intent
 * and an up arrow for going back. start builds that intent and adds FLAG_ACTIVITY_NEW_TASK when
 * the context is not an activity, which Android requires for starting an activity from such a
 * context.
 */
package com.example.aibenchmark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

/**
 * Shows a web page with its title in the action bar.
 */
class WebBrowserActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_browser)
        initToolbar()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val webView = findViewById<WebView>(R.id.web_browser_view)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return)
    }

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebBrowserActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }
}
