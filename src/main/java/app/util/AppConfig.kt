/*
 * Holds app-wide settings as a singleton: the runtime permission list, file paths inside the AI
 * data pack, an ad interval kept in preferences, a cached device id and a 102-slot flag array.
 * init points the native CommonJni layer at internal storage, clears the flags and applies night
 * mode. Every data path is built on getBaseDir, so all of them move together between external and
 * internal storage.
 */
package app.util

import android.Manifest
import android.content.Context
import android.os.Build
import com.zallemex.commonutils.jni.CommonJni
import com.example.ai.InputData
import com.example.aibenchmark.AIBenchmarkApplication
import java.io.File

/**
 * App整体配置
 */
object AppConfig {

    private val TAG: String = AppConfig::class.java.simpleName

    //ai模型数据包
    const val AI_ZIP_NAME = "aitutupack.zip"

    //AI数据包是否初始化开始
    @Volatile
    @JvmStatic
    var initStart = false

    var location: String = ""

    /**
     * Fixed at 102 slots; hasFakes and resetFakes both loop over exactly 0 until 102, so a resize
     * must change all three.
     */
    var fakes: BooleanArray = BooleanArray(102)

    /**
     * Evaluated once, when AppConfig is first loaded, using AIBenchmarkApplication.instance; later
     * permission grants or an app update do not change it. The first matching branch wins, so the
     * global-view case never asks for location.
     */
    val PERMISSIONS =
            if (AppInfoUtil.beShowGlobalView(AIBenchmarkApplication.instance)) {
                arrayListOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                )
            }
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !AppInfoUtil.beUpdateApp(AIBenchmarkApplication.instance) && !PermissionUtil.checkPermission(AIBenchmarkApplication.instance, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Background location is added only on SDK levels above P, on a fresh install (not
                // an update), and while coarse location is not yet granted.
                arrayListOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            } else {
                arrayListOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }

     val PERMISSIONS_AD = arrayListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
)

    /**
     * 初始化一些配置
     */
    fun init(context: Context) {
        // Native paths are set from internal filesDir before the CommonJni score call below runs.
        CommonJni.initPaths(context.filesDir.absolutePath)

        //初始化得分
        CommonJni.getLastScore()

        resetFakes(context)

        // init night mode
        NightModeHelper.applyNightMode(context)
    }

    /**
     * Prefers the app's external files dir and falls back to internal filesDir when
     * getExternalFilesDir returns null. The result always ends in a separator, so callers append
     * names directly.
     */
    fun getBaseDir(context: Context): String {
        context.getExternalFilesDir(null)?.let {
            return it.absolutePath + File.separator
        }
        return context.filesDir.absolutePath + File.separator
    }

    fun getAIZip(context: Context): String {
        return getBaseDir(context) + AI_ZIP_NAME
    }

    fun getAIDataDir(context: Context): String {
        return getBaseDir(context) + "aitutupack" + File.separator
    }

    /**
     * 图片目录
     */
    fun getImagesDir(context: Context): String {
        // Nests under the unpacked data dir, giving base + aitutupack/images/.
        return getAIDataDir(context) + "images" + File.separator
    }

    /**
     * 图片验证数据文件路径
     */
    fun getImagesVerifyJsonFilePath(context: Context): String {
        return getAIDataDir(context) + "images.json"
    }

    /**
     * 结果校验文件路径
     */
    fun getLabelsInceptionV3JsonFilePath(context: Context): String {
        return getAIDataDir(context) + "labels_inceptionv3.json"
    }

    /**
     * 结果校验文件路径
     */
    fun getLabelsMobileNetssdJsonFilePath(context: Context): String {
        return getAIDataDir(context) + "labels_mobilenetssd.json"
    }

    fun getVideoMobileNetssdJsonFilePath(context: Context): String {
        return getAIDataDir(context) + "video_mobilenetssd.json"
    }

    fun getVideoPath(context: Context): String {
        return getAIDataDir(context) + "video.mp4"
    }

    fun getPretreatedDataPathOfInceptionV3(context: Context): String {
        // File name is the model enum's getName() plus a .pretreated suffix, placed in the data
        // dir.
        return getAIDataDir(context) + InputData.Model.INCEPTION_V3.getName() + ".pretreated"
    }

    fun getPretreatedDataPathOfMobileNetSSD(context: Context): String {
        return getAIDataDir(context) + InputData.Model.MOBILE_NET_SSD.getName() + ".pretreated"
    }

    private const val KEY_AD_SHOW_INTERVAL_TIME = "show_interval_time"

    fun setADShowIntervalTime(context: Context?, time: Long) {
        if (context == null) return

        SPreferenceUtil.getInstance(context).putLong(KEY_AD_SHOW_INTERVAL_TIME, time)
    }

    fun getADShowIntervalTime(context: Context?): Long {
        // -1 means unknown, both for a null context and for a key that was never stored.
        if (context == null) return -1

        return SPreferenceUtil.getInstance(context).getLong(KEY_AD_SHOW_INTERVAL_TIME, -1L)
    }

    fun getScore(pContext: Context): Int {
        return CommonJni.getScore(pContext.applicationContext, CommonJni.SID_ALL)
    }

    fun hasScore(pContext: Context): Boolean {
        // Only a positive total counts; zero or a negative value from CommonJni means no score.
        return getScore(pContext) > 0
    }

    var sDuId = ""

    /**
     * Returns the cached id when set; otherwise asks CommonJni for a UUID and caches it.
     */
    fun getDuId(pContext: Context): String {
        if (sDuId.isNotEmpty()) return sDuId
        return try {
            sDuId = CommonJni.getUUID(pContext)
            // An id shorter than 5 characters, including an empty one, is treated as invalid.
            if (sDuId.isEmpty() || sDuId.length < 5) {
                // the fallback is kept, so later calls give the same id
                DeviceInfoUtils.getSgId(pContext).also { sDuId = it }
            } else {
                sDuId
            }
        } catch (e: Exception) {
            // Returns whatever sDuId holds at this point, which is empty if getUUID itself threw.
            sDuId
        }
    }

    fun hasFakes(): Boolean {
            var hasFakes = false
            for (i in 0 until 102) {
                    // ORs every slot, so one true flag makes the result true; the loop does not
                    // stop early.
                    hasFakes = hasFakes or fakes[i]
            }
            return hasFakes
    }

    fun resetFakes(context: Context) {
        for (i in 0 until 102) {
            fakes[i] = false
        }
    }
}
