/*
 * Runs a start screen that verifies benchmark resources when tapped, or right away when opened
 * with action 1, and then either starts the benchmark service or downloads the missing resources.
 * The view model does the checking and reports through onResourcesCheckProgressListener and then
 * onResourceCheckListener. A failed check leads through permission, network and Wi-Fi checks, with
 * a confirmation dialog when not on Wi-Fi, to startDownload, which binds this fragment as the
 * ServiceConnection. Once connected, the view model starts the download with
 * downloadServiceCallback, whose handlers post to the main thread, unbind, and on completion
 * install and run the check again. The bound flag, the two animator sets and the shared TextViews
 * carry state between these paths.
 */
package app.util

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.lifecycle.ViewModelProvider
import app.util.DownloadService2.DownloadServiceStub
import app.util.DownloadServiceCallback.DownloadServiceCallbackStub

import com.zallemex.commonutils.downloader.DownloadInfo
import com.zallemex.commonutils.downloader.DownloadService
import com.zallemex.commonutils.widget.image.ImageViewAspectRatio
import com.example.ai.InputData
import com.example.ai.util.RunTypeUtil
import com.example.aibenchmark.R
import com.example.aibenchmark.service.BenchmarkService

/**
 * The fragment is its own ServiceConnection, so the same instance is passed to bindService and
 * unbindService; the host is notified only if it implements OnTestStartFragmentListener.
 */
class TestStartFragment : BaseFragment(), ServiceConnection, View.OnClickListener {

    companion object {

        val TAG = TestStartFragment::class.java.simpleName
        /**
         * Read in onCreate with a default of 0; the value 1 makes loadData start the resource
         * check without a tap.
         */
        const val ARG_ACTION = "arg_action"

        fun newInstance(bundle: Bundle): TestStartFragment {
            return TestStartFragment().apply {
                arguments = bundle
            }
        }
    }
    override val className: String
        get() = TAG

    /**
     * onTestStart fires after the resource check passes and the benchmark service is started;
     * onDownload fires after the download service connects.
     */
    interface OnTestStartFragmentListener {
        fun onTestStart()
        fun onDownload()
    }


    private lateinit var viewModel: MainViewModel
    private var argAction: Int = 0
    private var listener: OnTestStartFragmentListener? = null
    /**
     * startDownload and unbindDownloadService both check this flag, so a new bind happens only
     * while no connection is live and unbinding happens only while one is.
     */
    private var bound = false
    private var downloadService: DownloadService2? = null
    /**
     * Both sets are reused for the fragment's lifetime; startRotationView stops one before
     * starting the other, so at most one spin style is active at a time.
     */
    private val busyAnimatorSet = AnimatorSet()
    private val idleAnimatorSet = AnimatorSet()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the context does not implement the interface, listener stays null and every
        // listener?.call does nothing.
        if (context is OnTestStartFragmentListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        argAction = arguments?.getInt(ARG_ACTION, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            club.antutu.aibenchmark.R.layout.fragment_test_start, container, false
        )
    }

    /**
     * initView runs before loadData, which creates viewModel, so the views are wired and viewModel
     * exists before loadData may call startTest when argAction is 1.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        loadData()
    }

    override fun onDestroy() {
        // Unbinding comes first so the service connection is released before the animations are
        // stopped and the fragment goes away.
        unbindDownloadService()
        busyAnimatorSet.end()
        busyAnimatorSet.cancel()
        idleAnimatorSet.end()
        idleAnimatorSet.cancel()
        AppLog.info(TAG, "onDestroy :: I am recycled")
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        if (view?.id == club.antutu.aibenchmark.R.id.test_start_test) {
            // For the TRT platform the tap opens a browser page from a string resource instead of
            // testing.
            if (RunTypeUtil.runAIModelName(view.context) == InputData.Platform.TRT.getName()) {
                BrowserUtil.openBrowser(
                    view.context,
                    view.context.getString(club.antutu.aibenchmark.R.string.install_nvidia_apk)
                )
                return
            }
            // bound is true from onServiceConnected until unbindDownloadService or
            // onServiceDisconnected clears it.
            if (bound) {
                // A tap during a download stops it, because onServiceConnected leaves the button
                // clickable for this purpose.
                viewModel.stopDownloadResourceZip(activity!!)
            } else {
                startTest()
            }
        }
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        AppLog.debug(TAG, "onServiceConnected()")
        AppLog.debug(TAG, name.className)
        // The raw binder is wrapped through the generated stub so calls go through the
        // DownloadService2 interface.
        downloadService = DownloadServiceStub.asInterface(service)
        bound = true
        downloadService?.let {
            viewModel.downloadResourceZip(
                context!!,
                it,
                downloadServiceCallback
            )
            // The UI switches to download mode: label shows downloading, the button shows 0 with
            // the percent format and stays clickable, the fast spin starts and the benchmark is
            // marked running until a callback clears it.
            requireView().findViewById<TextView>(R.id.test_start_attach).text =
                getString(com.example.ai.R.string.downloading)
            requireView().findViewById<TextView>(R.id.test_start_test).text =
                getString(club.antutu.aibenchmark.R.string.unit_percent, 0)
            requireView().findViewById<TextView>(R.id.test_start_test).isClickable =
                true
            startRotationView(true)
            BenchmarkStateHolder.setRunning(context, true)
        }
        // Called even if downloadService ended up null.
        listener?.onDownload()
    }

    /**
     * Runs when the connection to the service is lost; clears the reference and flag and resets
     * the label and spinner.
     */
    override fun onServiceDisconnected(name: ComponentName) {
        AppLog.debug(TAG, "onServiceDisconnected()")
        AppLog.debug(TAG, name.className)
        downloadService = null
        bound = false
        requireView().findViewById<TextView>(R.id.test_start_attach).text =
            getString(club.antutu.aibenchmark.R.string.start_test)
        startRotationView(false)
    }

    /**
     * Binder callbacks can arrive off the main thread, so each handler posts its view work to the
     * main looper.
     */
    private val downloadServiceCallback = object : DownloadServiceCallbackStub() {

        override fun onStarted(pDownloadInfo: DownloadInfo) {
            Handler(Looper.getMainLooper()).post {
                requireView().findViewById<TextView>(R.id.test_start_test)?.text =
                    getString(club.antutu.aibenchmark.R.string.unit_percent, pDownloadInfo.status)
            }
        }

        // Handled as download completion: show 100 percent, unbind, install, reset the UI and
        // clear the running state, then startTest runs the check again so the new resources are
        // verified and, if they pass, the benchmark starts.
        override fun onUpdated(pDownloadInfo: DownloadInfo) {
            AppLog.debug(TAG, "onDownloadFinished..." + pDownloadInfo.getTitle())
            Handler(Looper.getMainLooper()).post {
                requireView().findViewById<TextView>(R.id.test_start_test)?.text =
                    getString(
                        club.antutu.aibenchmark.R.string.unit_percent,
                        100
                    )
                unbindDownloadService()
                InstallHelper.install(context!!, isAppear = true)
                requireView().findViewById<TextView>(R.id.test_start_attach)?.text = ""
                startRotationView(false)
                BenchmarkStateHolder.setRunning(context, false)
                startTest()
            }
        }

        // Handled as an interruption: unbind and return the button to its start text without
        // checking again.
        override fun onFinished() {
            AppLog.debug(TAG, "onDownloadInterrupted...")
            Handler(Looper.getMainLooper()).post {
                unbindDownloadService()
                requireView().findViewById<TextView>(R.id.test_start_test)?.text =
                    getString(
                        club.antutu.aibenchmark.R.string.start_test
                    )
                requireView().findViewById<TextView>(R.id.test_start_attach)?.text = ""
                startRotationView(false)
                BenchmarkStateHolder.setRunning(context, false)
            }
        }
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.test_start_test).setOnClickListener(this)
        // The slow idle spin starts as soon as the view is ready.
        startRotationView(false)
    }

    private fun loadData() {
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Both the device name and, on failure, the error message are written into the same device
        // model text.
        viewModel.updateDeviceName(context!!, object : ResultCallback<String> {
            override fun onSuccess(result: String) {
                onResult(result)
            }

            override fun onError(errorMessage: String) {
                onResult(errorMessage)
            }

            private fun onResult(deviceName: String) {
                val textView = requireView().findViewById<TextView>(R.id.test_start_device_model)
                textView.text = deviceName
            }
        })
        if (argAction == 1) {
            startTest()
        }
    }

    private fun startTest() {
        // Progress goes to onResourcesCheckProgressListener and the final verdict to
        // onResourceCheckListener.
        viewModel.checkResource(context!!, onResourcesCheckProgressListener, onResourceCheckListener)
    }

    /**
     * onStart makes the button unclickable so a tap cannot start a second check during
     * verification; onFinish and onFailed make it clickable again.
     */
    private val onResourcesCheckProgressListener = object : TestProgressListener<Int> {
        override fun onStart() {
            Handler(Looper.getMainLooper()).post {
                requireView().findViewById<TextView>(R.id.test_start_attach)?.text =
                    getString(club.antutu.aibenchmark.R.string.verifying_resources)
                requireView().findViewById<TextView>(R.id.test_start_test)?.isClickable =
                    false
                startRotationView(true)
            }
        }

        override fun onProgress(progress: Int) {
            Handler(Looper.getMainLooper()).post {
                // The progress value is shown with the unit_percent format, so 42 is shown as 42
                // in that format.
                requireView().findViewById<TextView>(R.id.test_start_test)?.text =
                    getString(
                        club.antutu.aibenchmark.R.string.unit_percent, progress
                    )
            }
        }

        override fun onFinish() {
            Handler(Looper.getMainLooper()).post {
                // On finish the button shows 100 percent until onResourceCheckListener replaces
                // the text.
                requireView().findViewById<TextView>(R.id.test_start_test)?.text = getString(
                    club.antutu.aibenchmark.R.string.unit_percent,
                    100
                )
                requireView().findViewById<TextView>(R.id.test_start_test)?.isClickable = true
                requireView().findViewById<TextView>(R.id.test_start_attach)?.text = ""
                startRotationView(false)
            }
        }

        override fun onFailed() {
            Handler(Looper.getMainLooper()).post {
                requireView().findViewById<TextView>(R.id.test_start_test)?.text = getString(
                    club.antutu.aibenchmark.R.string.start_test
                )
                requireView().findViewById<TextView>(R.id.test_start_test)?.isClickable = true
                requireView().findViewById<TextView>(R.id.test_start_attach)?.text = ""
                startRotationView(false)
            }
        }
    }

    /**
     * true means every resource passed and the benchmark starts; false means resources must be
     * downloaded.
     */
    private val onResourceCheckListener = Consumer<Boolean> { isAllCheckCorrect ->
        if (isAllCheckCorrect) {
            startRotationView(false)
            AppLog.debug(TAG, "start test ...")
            requireView().findViewById<TextView>(R.id.test_start_test)?.text = getString(
                club.antutu.aibenchmark.R.string.start_test
            )
            requireView().findViewById<TextView>(R.id.test_start_test)?.isClickable = true
            // The benchmark runs in BenchmarkService, started here with ACTION_BENCH_START before
            // the host is told through onTestStart.
            BenchmarkService.startService(context!!, BenchmarkService.ACTION_BENCH_START)
            listener?.onTestStart()
        } else {
            AppLog.debug(TAG, "download")
            // Without the INTERNET permission the view model shows its no-network tip instead.
            if (PermissionUtil.checkPermission(context, Manifest.permission.INTERNET)) {
                // When checkNetworkWithToast returns false, nothing else happens on this path.
                if (NetInfoUtil.checkNetworkWithToast(context!!)) {
                    // Only a Wi-Fi connection downloads at once; any other network first asks for
                    // confirmation, where Confirm starts the download and Cancel only closes the
                    // dialog.
                    if (NetInfoUtil.isWifiConnected(context!!)) {
                        startDownload()
                    } else {
                        val builder = AlertDialog.Builder(
                            ContextThemeWrapper(
                                context!!,
                                club.antutu.aibenchmark.R.style.AlertDialogCustom
                            )
                        )
                        val dialog = builder.setTitle(context!!.getString(club.antutu.aibenchmark.R.string.not_wifi_environment))
                            .setMessage(context!!.getString(club.antutu.aibenchmark.R.string.need_download_resources_not_wifi))
                            .setPositiveButton(context!!.getString(club.antutu.aibenchmark.R.string.Confirm)
                            ) { di, _ ->
                                di.dismiss()
                                startDownload()
                            }
                            .setNegativeButton(
                                context!!.getString(com.example.ai.R.string.Cancel)
                            ) { di, _ -> di.dismiss() }
                            .show()
                        // A touch outside cannot dismiss the dialog, so the user must choose one
                        // of the two buttons.
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                    }
                }
            } else {
                viewModel.showNoNetTip(context!!)
            }
        }
    }

    private fun startDownload() {
        // bound becomes true only in onServiceConnected, so this check blocks a new bind only once
        // a connection is live.
        if (!bound) {
            val intent = Intent()
            intent.setClass(activity!!, DownloadService::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // BIND_AUTO_CREATE creates the service if needed; startService also marks it started,
            // so it can keep running after this fragment unbinds.
            activity!!.bindService(intent, this@TestStartFragment, Context.BIND_AUTO_CREATE)
            activity!!.startService(intent)
        }
    }

    private fun unbindDownloadService() {
        // Before unbinding, the service's subscribe is called with the view model's download URL
        // and this callback; a RemoteException is printed and unbinding still proceeds.
        if (bound) {
            try {
                downloadService?.let {
                    it.subscribe(
                        viewModel.downloadUrl,
                        downloadServiceCallback
                    )
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            // Uses the same activity that bound the service; bound is cleared here because
            // onServiceDisconnected is not called for an unbind the client asks for.
            activity?.unbindService(this@TestStartFragment)
            bound = false
        }
    }

    private fun startRotationView(keepScreenOn: Boolean) {
        // Every call builds new infinite, linear rotators for layers 2, 3 and 4, with layer 3
        // turning the other way.
        val animator2 = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageViewAspectRatio>(R.id.test_start_layer_2),
            "rotation",
            0f,
            360f
        )
        animator2.repeatCount = ObjectAnimator.INFINITE
        animator2.repeatMode = ObjectAnimator.RESTART
        animator2.interpolator = LinearInterpolator()
        val animator3 = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageViewAspectRatio>(R.id.test_start_layer_3),
            "rotation",
            0f,
            -360f
        )
        animator3.repeatCount = ObjectAnimator.INFINITE
        animator3.repeatMode = ObjectAnimator.RESTART
        animator3.interpolator = LinearInterpolator()
        val animator4 = ObjectAnimator.ofFloat(
            requireView().findViewById<ImageViewAspectRatio>(R.id.test_start_layer_4),
            "rotation",
            0f,
            360f
        )
        animator4.repeatCount = ObjectAnimator.INFINITE
        animator4.repeatMode = ObjectAnimator.RESTART
        animator4.interpolator = LinearInterpolator()
        // Busy mode keeps the screen on and spins all three layers at 800 ms per turn, which is
        // 450 degrees per second.
        if (keepScreenOn) {
            ScreenBrightnessUtil.keepScreenOn(activity, pIsOpen = true)
            idleAnimatorSet.end()
            idleAnimatorSet.cancel()
            with(busyAnimatorSet) {
                playTogether(animator2, animator3, animator4)
                duration = 800
                start()
            }
        } else {
            // Idle mode lets the screen turn off and spins only layers 2 and 3 at 5000 ms per
            // turn, which is 72 degrees per second.
            ScreenBrightnessUtil.keepScreenOn(activity, pIsOpen = false)
            busyAnimatorSet.end()
            busyAnimatorSet.cancel()
            with(idleAnimatorSet) {
                playTogether(animator2, animator3)
                duration = 5000
                start()
            }

        }
    }
}
