package app.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.util.Consumer
import androidx.lifecycle.ViewModel
import com.example.aibenchmark.R
import com.example.aibenchmark.ui.model.entity.DeviceInfoAlias
import com.google.gson.annotations.SerializedName
import com.zallemex.commonutils.downloader.DownloadInfo
import com.zallemex.commonutils.listener.IResultListener
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The start screen's work: the data pack (its verify list, the check of the installed pack, its
 * download) and the device's name.
 *
 * The verify list (verify.json on the server, kept beside the pack once fetched) names every file
 * of a good pack with its size and SHA-1.
 */
class MainViewModel : ViewModel() {

    class VerifyEntry(
        @SerializedName("path") val path: String = "",
        @SerializedName("size") val size: Long = 0,
        @SerializedName("sha1") val sha1: String = ""
    )

    /** The pack's address on the server, set when the download starts. */
    var downloadUrl = ""
        private set

    private var downloadService: DownloadService2? = null
    private var aliasRequest: Disposable? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun verifyFile(context: Context) = File(AppConfig.getBaseDir(context) + VERIFY_FILE)

    private fun readVerifyList(text: String?): List<VerifyEntry>? =
        JsonUtil.parseList(text, VerifyEntry::class.java)?.takeIf { list -> list.isNotEmpty() && list.all { it.path.isNotEmpty() } }

    /** Fetches the verify list from the server and keeps it; throws when there is no good list. */
    private fun fetchVerifyList(context: Context): String {
        val request = Request.Builder().url(ApiClient.getServerUrl(context) + VERIFY_PATH).build()
        val text = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("HTTP " + response.code())
            response.body()?.string()
        }
        if (readVerifyList(text) == null) throw java.io.IOException("bad verify list")
        IoUtil.writeFile(verifyFile(context).path, text!!, false, false)
        return text
    }

    /**
     * Fetches the verify list on a worker thread and keeps it; the listener hears whether the
     * installed pack needs an update (the list changed or the pack is missing).
     */
    fun downloadVerifyResourceJson(context: Context, listener: IResultListener<Boolean>) {
        val appContext = context.applicationContext
        Thread {
            try {
                val file = verifyFile(appContext)
                val old = if (file.exists()) file.readText() else null
                val changed = fetchVerifyList(appContext) != old
                val installed = File(AppConfig.getAIDataDir(appContext)).exists()
                mainHandler.post { listener.onSuccess(changed || !installed) }
            } catch (e: Exception) {
                AppLog.error(TAG, "downloadVerifyResourceJson", e)
                mainHandler.post { listener.onFail(e.toString()) }
            }
        }.start()
    }

    /**
     * Checks the installed pack against the verify list on a worker thread, with progress in
     * percent of the files checked; the result (true when every file is there with its size and
     * SHA-1) comes on the main thread. Without a verify list, it is fetched first.
     */
    fun checkResource(context: Context, progressListener: TestProgressListener<Int>, result: Consumer<Boolean>) {
        val appContext = context.applicationContext
        Thread {
            progressListener.onStart()
            var entries = readVerifyList(IoUtil.readFile(verifyFile(appContext).path, false))
            if (entries == null) {
                try {
                    entries = readVerifyList(fetchVerifyList(appContext))
                } catch (e: Exception) {
                    AppLog.error(TAG, "checkResource", e)
                }
            }
            val dataDir = AppConfig.getAIDataDir(appContext)
            var ok = entries != null
            entries?.forEachIndexed { i, entry ->
                if (!ok) return@forEachIndexed
                val file = File(dataDir + entry.path)
                ok = file.isFile && file.length() == entry.size && DigestUtils.sha1Hex(file).equals(entry.sha1, true)
                if (!ok) AppLog.info(TAG, "checkResource: ${entry.path} is missing or damaged")
                progressListener.onProgress((i + 1) * 100 / entries!!.size)
            }
            if (ok) progressListener.onFinish() else progressListener.onFailed()
            mainHandler.post { result.accept(ok) }
        }.start()
    }

    /** Starts the pack's download in the download service, to AppConfig.getAIZip. */
    fun downloadResourceZip(context: Context, service: DownloadService2, callback: DownloadServiceCallback) {
        downloadService = service
        downloadUrl = ApiClient.getServerUrl(context) + PACK_PATH
        val info = DownloadInfo()
        info.url = downloadUrl
        info.fileName = AppConfig.AI_ZIP_NAME
        info.savePath = AppConfig.getBaseDir(context)
        info.title = context.getString(R.string.benchmark_resources)
        service.startDownload(info, callback)
    }

    fun stopDownloadResourceZip(activity: Activity) {
        try {
            downloadService?.setStatus(downloadUrl, -1)
        } catch (e: Exception) {
            AppLog.error(TAG, "stopDownloadResourceZip", e)
        }
    }

    fun showNoNetTip(context: Context) {
        Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show()
    }

    /**
     * The device's name: the alias the server knows for it; failing that the one it gave before,
     * or the model.
     */
    fun updateDeviceName(context: Context, callback: ResultCallback<String>) {
        val appContext = context.applicationContext
        aliasRequest?.dispose()
        aliasRequest = DeviceInfoAliasHelp.updateDeviceInfoAlias(appContext, object : IResultListener<DeviceInfoAlias> {
            override fun onSuccess(message: DeviceInfoAlias) {
                callback.onSuccess(message.alias ?: Build.MODEL)
            }

            override fun onFail(errorMessage: String) {
                callback.onError(DeviceInfoAliasHelp.getLocalData(appContext).alias ?: Build.MODEL)
            }
        })
    }

    override fun onCleared() {
        aliasRequest?.dispose()
    }

    companion object {
        private val TAG = MainViewModel::class.java.simpleName
        const val PACK_PATH = "pack/" + AppConfig.AI_ZIP_NAME
        const val VERIFY_PATH = "pack/verify.json"
        private const val VERIFY_FILE = "verify.json"
        private val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build()
    }
}
