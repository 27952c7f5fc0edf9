/*
 * Runs the launch screen: it gets past the domestic privacy dialog, the runtime permission request
 * and, for EU users, a GDPR screen, then records GPU details through an offscreen GL surface and,
 * on domestic builds, shows a splash ad. Control moves onCreate → checkPermissions → initAll2 →
 * initView, and initAll2 can be re-entered from the dialog, the permission result or the GDPR
 * result. Two flags decide when the GL work and the ad/skip path have both finished. Whichever of
 * the two finishes second sends message 0 to finishHandler, no earlier than 3000 ms after
 * startTime.
 */
package com.example.aibenchmark.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import com.zallemex.commonutils.listener.IResultListener
import app.util.CustomDialog
import com.example.aibenchmark.AIBenchmarkApplication
import com.example.aibenchmark.R
import com.example.aibenchmark.ad.FinishHandler
import com.example.aibenchmark.ad.TTAdLifecycleObserver
import com.example.aibenchmark.base.BaseActivity
import app.util.MainViewModel
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import app.util.AppConfig
import app.util.AppInfoUtil
import app.util.AppLog
import app.util.BenchmarkStateHolder
import app.util.DeviceInfoUtils
import app.util.FullscreenUtil
import app.util.GpuUtils
import app.util.PermissionUtil
import app.util.SPreferenceUtil
import app.util.SysUtils
import app.util.WebViewHelper

/**
 * 首次启动UI处理，根据需求放置必要的启动内容，如启动动画等
 */
class AIBenchmarkStart : BaseActivity(), GLSurfaceView.Renderer, LifecycleOwner {
    private var glSurfaceView: GLSurfaceView? = null
    /**
     * Set by onADExposureFinished, which runs after the GL surface is created, and read by
     * onGLSurfaceCreatedFinished; both are synchronized on this activity.
     */
    private var adExposureFinished = false
    /**
     * Set by onGLSurfaceCreatedFinished, which runs on the ad or no-ad path, and read by
     * onADExposureFinished.
     */
    private var glSurfaceCreatedFinished = false
    /**
     * Set in initData; it is the base for the 3000 ms minimum display time.
     */
    private var startTime: Long = 0
    var dialog: CustomDialog? = null
    private lateinit var viewModel: MainViewModel

    private var finishHandler: FinishHandler? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The extras must be replaced before processExternalRequest runs, because it reads them
        // from the activity's intent.
        setIntent(intent)

        if (processExternalRequest()) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This only writes when the activity is being recreated, since the bundle is null on a
        // first launch, and it writes before the superclass reads the bundle.
        savedInstanceState?.putBoolean("key_is_full_screen", true)
        super.onCreate(savedInstanceState)

        AIBenchmarkApplication.enterBackgroundTime = System.currentTimeMillis()
        FullscreenUtil.setFullscreen(this)
        setContentView(R.layout.activity_aibenchmark_start)

        initData()
        checkPermissions()
    }

    override fun onResume() {
        super.onResume()
        // glSurfaceView stays null until initView runs, so before that these GL calls are skipped.
        glSurfaceView?.takeIf { true }?.onResume()
        finishHandler?.setActivity(this)
        // lifecycleRegistry is lateinit and created in initData during onCreate, so it exists by
        // the time resume runs.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        glSurfaceView?.takeIf { true }?.onPause()
        finishHandler?.onPause()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        finishHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Initialisation goes on with fromPermission = true whether or not the user granted the
        // permissions, and the hasPermissions result is ignored.
        if (REQUEST_CODE_PERMISSIONS == requestCode) {
            PermissionUtil.hasPermissions(this@AIBenchmarkStart, *AppConfig.PERMISSIONS_AD.toTypedArray())
            initAll2(fromPermission = true, fromGdpr = false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE_GDPR == requestCode) {
            // Only CANCELED and OK are handled; any other result code leaves the screen waiting
            // with nothing started.
            when (resultCode) {
                Activity.RESULT_CANCELED -> {
                    finish()
                }
                Activity.RESULT_OK -> {
                    initAll2(fromPermission = false, fromGdpr = true)
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Back is consumed here, and onBackPressed does nothing, so the launch screen can only be
        // left through the dialog's quit button, a GDPR cancel, or the normal hand-off.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, keyEvent)
        }
    }

    private fun checkPermissions() {
        // The dialog must come first: when the user agrees, it calls this method again, and the
        // stored flag then makes this check return false so the flow moves on.
        if (showStartPrivacyPolicyDialog()) return

        if (!PermissionUtil.hasPermissions(
                this,
                *AppConfig.PERMISSIONS_AD.toTypedArray()
            )
        ) {
            PermissionUtil.requestPermission(
                this,
                REQUEST_CODE_PERMISSIONS,
                *AppConfig.PERMISSIONS.toTypedArray()
            )
        } else {
            initAll2(
                fromPermission = false,
                fromGdpr = false
            )
        }
    }

    /**
     * Returns true only when it has just shown the dialog, which tells the caller to stop and wait
     * for a button press; global builds and users who already agreed get false.
     */
    private fun showStartPrivacyPolicyDialog(): Boolean {
        val context: Context = this
        // 国内版本
        if (!AppInfoUtil.beShowGlobalView(context)) {
            val privacy2 =
                SPreferenceUtil.getInstance(context).getBoolean("StartPrivacyPolicyDialog", false)
            if (privacy2) {
                return false
            }
            val privacyText =
                String.format(
                    "感谢您使用星云AI评测！我们依据最新的监管要求更新了《隐私政策》，特向您说明如下：\n1、为了向您提供包括AI性能评测等基本功能，我们将基于您的授权获取手机的电话状态、存储和位置权限，您有权拒绝或取消授权；\n2、我们会采取完善的安全措施保证您的信息安全；\n3、未经您的同意，我们不会从第三方处获取、共享或向其提供您的信息。\n您选择【同意】即表示充分阅读、理解并接受星云%1\$s和%2\$s。",
                    *arrayOf("用户协议", "隐私政策")
                )

            // The two names are put in through the %1$s and %2$s placeholders; the +4 span ends
            // below equal the four-character length of each name, so changing a name means
            // changing those ends too.
            val tosTextStart = privacyText.indexOf("用户协议")
            // the policy's name comes earlier in the text too; the link is the last one
            val privacyTextStart = privacyText.lastIndexOf("隐私政策")

            val startSpannableBuilder =
                SpannableStringBuilder(privacyText)
            // A plain color span and a clickable span are both placed on each name, and each
            // clickable span's updateDrawState also sets the same blue.
            startSpannableBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue)),
                tosTextStart,
                tosTextStart + 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            startSpannableBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue)),
                privacyTextStart,
                privacyTextStart + 4,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            startSpannableBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 跳转到用户协议页面
                    WebBrowserActivity.start(context, getString(R.string.app_tos_privacy_url_cn), "用户协议")

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@AIBenchmarkStart, R.color.primary_blue)
                }
            }, tosTextStart, tosTextStart + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            startSpannableBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 跳转到隐私政策页面
                    WebBrowserActivity.start(context, getString(R.string.app_privacy_policy_url_cn), getString(R.string.privacy_policy))
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@AIBenchmarkStart, R.color.primary_blue)
                }
            }, privacyTextStart, privacyTextStart + 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            // 弹出隐私政策dialog
            dialog = CustomDialog.Builder(context)
                .style(R.style.CustomDialog)
                .cancelTouchOut(false)
                .view(R.layout.dialog_privacy_policy)
                .setViewText(R.id.start_privacy_policy_desc, startSpannableBuilder)
                .addViewOnClick(R.id.start_privacy_policy_ok,
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // The agreement is stored before checkPermissions is called again;
                            // otherwise this dialog would show again straight away.
                            SPreferenceUtil.getInstance(this@AIBenchmarkStart).putBoolean("StartPrivacyPolicyDialog", true)
                            dialog!!.dismiss()
                            //初始化项
                            checkPermissions()
                        }
                    })
                .addViewOnClick(R.id.start_privacy_policy_quit,
                    object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            dialog!!.dismiss()
                            finish()
                        }
                    })
                .build()

            dialog!!.show()
            // Together with cancelTouchOut(false), this leaves the two buttons as the only way to
            // close the dialog.
            dialog!!.setCancelable(false)
            return true
        }
        return false
    }

    override fun onBackPressed() {
        //do nothing
    }

    /**
     * Only logs the outcome of the verify-resource download, and startup does not wait for it.
     */
    inner class AIDataResultListener : IResultListener<Boolean> {
        override fun onSuccess(message: Boolean) {
            if (message) AppLog.info(TAG, "resource need update")
            else AppLog.info(TAG, "resource don't update")
        }

        override fun onFail(errorMessage: String) {
            AppLog.info(TAG, "get verify resource fail: " + errorMessage + " ")
        }
    }

    /**
     * Traces: not agreed with an EU MCC starts the GDPR screen and returns before initView, and
     * its OK result comes back here with fromGdpr = true. Not agreed with a non-EU MCC calls
     * initPermissionGated(isFirst = true). Not agreed with an empty MCC calls it with isFirst =
     * false only when fromPermission. Already agreed calls it with isFirst = true only when
     * fromGdpr.
     */
    private fun initAll2(fromPermission: Boolean, fromGdpr: Boolean) {
        if (fromPermission) {
            val app = AIBenchmarkApplication.instance
            if (app != null) {
                app.initPermissionGated(isFirst = false)
            }
        }
        val context: Context = this
        if (!BenchmarkStateHolder.hasAgreed(this)) {
            val MCC = DeviceInfoUtils.getMCC(context)
            if (MCC.isNotEmpty()) {
                if (BenchmarkStateHolder.isEU(MCC)) {
                    val gdprIntent = GDPRActivity.getStartIntent(context)
                    startActivityForResult(gdprIntent, REQUEST_CODE_GDPR)
                    return
                } else {
                    val app = AIBenchmarkApplication.instance
                    if (app != null) {
                        app.initPermissionGated(isFirst = true)
                    }
                }
            } else {
                if (fromPermission) {
                    val app = AIBenchmarkApplication.instance
                    if (app != null) {
                        app.initPermissionGated(isFirst = false)
                    }
                }
            }
        } else {
            if (fromGdpr) {
                val app = AIBenchmarkApplication.instance
                if (app != null) {
                    app.initPermissionGated(isFirst = true)
                }
            }
        }
        AppLog.debug(TAG, "initAll() begin")
        initView()
        // This is reached on every path except the early EU return, so the flag means initView has
        // run.
        AppConfig.initStart = true
    }

    private fun initView() {
        // the OEM logo is only kept for OEM id 1301
        if (AppInfoUtil.oemId != AppInfoUtil.OEM_ID_BAIDU) {
            val startOEMLogo = findViewById<ImageView>(R.id.startOEMLogo)
            startOEMLogo.visibility = View.GONE
        }
        val context: Context = this
        // The surface is only used to get a GLES 2 context so that onSurfaceCreated can read the
        // GPU strings. RENDERMODE_WHEN_DIRTY stops continuous redraws.
        val view = GLSurfaceView(context)
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        glSurfaceView = view
        glSurfaceView?.let {
            it.setEGLContextClientVersion(2)
            it.setRenderer(this)
            it.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.layoutParams = params

            findViewById<FrameLayout>(R.id.startGLSurface).addView(glSurfaceView)
        }

        // This is checked after the surface is attached, so an external launch still starts the GL
        // context before finishing. onNewIntent runs the same check on later intents.
        if (processExternalRequest()) {
            finish()
            return
        }

        // Global builds skip the ad and count this path as done at once; domestic builds without
        // the INTERNET permission do the same.
        if (AppInfoUtil.beShowGlobalView(context)) {
            onGLSurfaceCreatedFinished()
        } else {
            if (PermissionUtil.checkPermission(context, Manifest.permission.INTERNET)) {
                // The registry is moved to CREATED before the ad observer is registered; the
                // observer's destroy callback is what marks this path done.
                lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED)
                val observer = TTAdLifecycleObserver(
                    context, object : TTAdLifecycleObserver.TTAdCallback {
                        override fun destroy() {
                            onGLSurfaceCreatedFinished()
                        }
                    }, findViewById(R.id.startSplashAdContainer)
                )
                observer.registerLifecycle(lifecycle)
            } else {
                onGLSurfaceCreatedFinished()
            }
        }
    }

    private lateinit var lifecycleRegistry: LifecycleRegistry

    private fun initData() {
        finishHandler = FinishHandler()
        startTime = System.currentTimeMillis()
        viewModel = ViewModelProvider(this).get(
            MainViewModel::class.java
        )

        lifecycleRegistry = LifecycleRegistry(this)
    }

    private fun initAIData() {
        viewModel.downloadVerifyResourceJson(this, AIDataResultListener())
    }

    /**
     * With the clear color set in onSurfaceCreated, this fills the surface with white at zero
     * alpha.
     */
    override fun onDrawFrame(gl: GL10?) {
        gl?.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        gl?.glViewport(0, 0, width, height)
    }

    /**
     * This runs on the GL thread. If gl is null, none of this runs, adExposureFinished is never
     * set and no hand-off message is sent.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        gl?.run {
            AppLog.debug(TAG, "onSurfaceCreated()")
            this.glDisable(GL10.GL_DITHER)
            this.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST)
            this.glClearColor(1f, 1f, 1f, 0f)

            GpuUtils.setGPURenderer(this@AIBenchmarkStart, this.glGetString(GL10.GL_RENDERER))
            GpuUtils.setGPUVendor(this@AIBenchmarkStart, this.glGetString(GL10.GL_VENDOR))
            GpuUtils.setGPUVersion(this@AIBenchmarkStart, this.glGetString(GL10.GL_VERSION))
            GpuUtils.setGlEsExtensions(this@AIBenchmarkStart, this.glGetString(GL10.GL_EXTENSIONS))

            // The download is started from here, so it only begins once a GL context exists.
            initAIData()
            //异步加载 User Agent
            runOnUiThread { SysUtils.webView = WebViewHelper.getUserAgent(this@AIBenchmarkStart) }
            onADExposureFinished()
        }
    }

    /**
     * This and onGLSurfaceCreatedFinished are called from different threads, and synchronizing
     * makes each flag check and set atomic, so exactly one of them schedules the message. Example:
     * if both are done 1200 ms after startTime, leftTime is 1800 and message 0 is delayed 1800 ms;
     * if the second finishes at 3500 ms, leftTime is -500 and the message is sent at once.
     */
    @Synchronized
    private fun onADExposureFinished() {
        if (glSurfaceCreatedFinished) {
            val usedTime = System.currentTimeMillis() - startTime
            val leftTime = 3000 - usedTime
            if (leftTime > 0) {
                finishHandler?.sendEmptyMessageDelayed(0, leftTime)
            } else {
                finishHandler?.sendEmptyMessage(0)
            }
        }
        adExposureFinished = true
    }

    /**
     * This mirrors onADExposureFinished with the flags swapped; the first caller only sets its own
     * flag.
     */
    @Synchronized
    private fun onGLSurfaceCreatedFinished() {
        if (adExposureFinished) {
            val usedTime = System.currentTimeMillis() - startTime
            val leftTime = 3000 - usedTime
            if (leftTime > 0) {
                finishHandler?.sendEmptyMessageDelayed(0, leftTime)
            } else {
                finishHandler?.sendEmptyMessage(0)
            }
        }
        glSurfaceCreatedFinished = true
    }

    fun startActivityMainAndFinishSelf() {
        // This reads the activity's own intent. The local val below shadows that name, so
        // getIntent() is used further down to reach the original extras again.
        val hasPush = intent.getBooleanExtra("ACTION_HAS_PUSH", false)
        val intent = Intent(this@AIBenchmarkStart, MainActivity::class.java)
        // The push message is copied only when the flag is true, so MainActivity never gets a
        // message without the flag.
        if (hasPush) {
            intent.putExtra("ACTION_HAS_PUSH", hasPush)
            intent.putExtra("ACTION_PUSH_MESSAGE", getIntent().getStringExtra("ACTION_PUSH_MESSAGE"))
        }
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when isExternal is true and whereTo is "test" or "detail", after starting
     * MainActivity with the matching action. A missing or unknown whereTo returns false, so the
     * normal startup continues.
     */
    private fun processExternalRequest(): Boolean {
        val intent = intent ?:return false
        val isExternal = intent.getBooleanExtra("isExternal", false)
        if (isExternal) {
            val whereTo = intent.getStringExtra("whereTo")
            whereTo?.also {
                when(it) {
                    "test"->this.startActivity(MainActivity.getActionIntent(this, "main_action_auto_test"))
                    "detail"->this.startActivity(MainActivity.getActionIntent(this, "main_action_test_details"))
                    else -> return false
                }
                return true
            }
        }
        return false
    }

    companion object {
        private val TAG: String = AIBenchmarkStart::class.java.simpleName
        /**
         * These two codes tell the permission result apart from the GDPR activity result in their
         * callbacks.
         */
        private const val REQUEST_CODE_PERMISSIONS = 53
        private const val REQUEST_CODE_GDPR = 54
    }
}
