/*
 * Shows the About screen and routes each tap on it to another screen or action. onCreate loads the
 * layout, sets up the toolbar, registers this activity as the click listener for the logo and
 * every row, and then loads titles and URLs from string resources into fields. onClick picks an
 * action by view id: logo taps count toward a hidden gesture, the update row opens a market, the
 * legal rows open WebBrowserActivity after a network check, and the data row opens
 * DataManagementActivity. clickCount is shared between onClick and a delayed reset posted to a
 * Handler.
 */
package com.example.aibenchmark.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.util.AppConfig
import app.util.AppInfoUtil
import app.util.MarketUtil
import app.util.NetInfoUtil
import app.util.NightModeHelper
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

class AboutUsActivity : BaseActivity(), View.OnClickListener {

    private var tosPrivacyTitle: String = ""
    private var adChoiceTitle: String = ""
    private var privacyPolicyTitle: String = ""

    private var webSiteUrl: String = ""
    private var tosPrivacyUrl: String = ""
    private var tosPrivacyUrlCn: String = ""
    private var adChoiceUrl: String = ""
    private var privacyPolicyUrl: String = ""
    private var privacyPolicyUrlCn: String = ""
    /**
     * Counts logo taps in the current window; set back to 0 by the delayed runnable or when the
     * eighth tap fires.
     */
    private var clickCount: Int = 0

    companion object {

        private val TAG: String = AboutUsActivity::class.java.simpleName

        /**
         * Builds an explicit intent for this screen; the caller starts it.
         */
        fun getAboutUsActivityIntent(pContext: Context): Intent {
            return Intent(pContext, AboutUsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        initToolbar()
        // Listeners are attached before initData fills the URL fields, but taps are handled only
        // after onCreate returns, so the fields are set before any click is processed.
        initView()
        initData()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.about_us_logo -> {
                // Eight taps within five seconds of the first one trigger the hidden action
                if (clickCount == 0) {
                    // Posted only on the first tap of a window. Handler() binds to the current
                    // thread's looper, which is the main thread here, so the reset runs on the
                    // same thread as onClick. Example: a tap at 0s followed by seven more by 4s
                    // triggers the action, while seven taps by 5s are discarded when the reset
                    // runs.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            clickCount = 0
                        }
                    }, 5000)
                }

                clickCount++
                if (clickCount == 8) {
                    clickCount = 0
                    // The hidden details screen opens only when NightModeHelper.isNightMode and
                    // AppConfig.hasScore are both true; otherwise the eight taps go to
                    // NightModeHelper.switchNightMode.
                    if (NightModeHelper.isNightMode && AppConfig.hasScore(this)) {
                        startActivity(
                            HiddenTestDetailsActivity.getHiddenTestDetailsIntent(this)
                        )
                    } else {
                        NightModeHelper.switchNightMode(this)
                    }
                }
            }
            R.id.about_us_check_update -> {
                // With oemIdOfGP true, openMarket receives only the context; otherwise it also
                // receives the package name and webSiteUrl.
                if (AppInfoUtil.oemIdOfGP) {
                    MarketUtil.openMarket(this)
                } else {
                    MarketUtil.openMarket(this, this.packageName, webSiteUrl)
                }
            }
            // These two rows have listeners registered, but tapping them does nothing here.
            R.id.about_us_support, R.id.about_us_business -> {
            }
            R.id.about_us_TOS_Privacy -> {
                // Each web row opens only if checkNetworkWithToast returns true; if it returns
                // false, nothing opens.
                if (NetInfoUtil.checkNetworkWithToast(this)) {
                    // beShowGlobalView selects the global URL when true and the _cn URL when
                    // false; the title is the same in both cases.
                    WebBrowserActivity.start(
                        this,
                        if (AppInfoUtil.beShowGlobalView(this)) tosPrivacyUrl else tosPrivacyUrlCn,
                        tosPrivacyTitle
                    )
                }
            }
            R.id.about_us_AdChoice -> {
                if (NetInfoUtil.checkNetworkWithToast(this)) {
                    // The AdChoice row has a single URL, so beShowGlobalView does not affect it.
                    WebBrowserActivity.start(this, adChoiceUrl, adChoiceTitle)
                }
            }
            R.id.about_us_PrivacyPolicy -> {
                if (NetInfoUtil.checkNetworkWithToast(this)) {
                    WebBrowserActivity.start(
                        this,
                        if (AppInfoUtil.beShowGlobalView(this)) privacyPolicyUrl else privacyPolicyUrlCn,
                        privacyPolicyTitle
                    )
                }
            }
            R.id.about_us_DataManagement -> {
                // This row opens a local screen, so it skips the network check.
                startActivity(DataManagementActivity.getDataManagementIntent(this))
            }
            else -> {
            }
        }
    }

    override fun initToolbar() {
        super.initToolbar()

        // These settings are applied after the base toolbar setup, which shows the About title and
        // an up button.
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.About)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.about_us_logo).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_check_update).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_support).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_business).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_TOS_Privacy).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_AdChoice).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_PrivacyPolicy).setOnClickListener(this@AboutUsActivity)
        findViewById<LinearLayout>(R.id.about_us_DataManagement).setOnClickListener(this@AboutUsActivity)
    }

    /**
     * Caches the strings once per activity instance; only onClick reads these fields.
     */
    private fun initData() {
        tosPrivacyTitle = getString(R.string.tos_privacy)
        adChoiceTitle = getString(R.string.ad_choice)
        privacyPolicyTitle = getString(R.string.privacy_policy)

        webSiteUrl = getString(R.string.app_web_site_url)
        tosPrivacyUrl = getString(R.string.app_tos_privacy_url)
        tosPrivacyUrlCn = getString(R.string.app_tos_privacy_url_cn)
        adChoiceUrl = getString(R.string.app_ad_choice_url)
        privacyPolicyUrl = getString(R.string.app_privacy_policy_url)
        privacyPolicyUrlCn = getString(R.string.app_privacy_policy_url_cn)

        // The version code is shown as a plain number string.
        findViewById<TextView>(R.id.about_us_version_code).text =
            AppInfoUtil.appVersionCode.toString()

        // The ADData group is hidden on every launch, regardless of any config.
        findViewById<Group>(R.id.about_us_group_ADData).visibility = View.GONE
    }
}
