/*
 * Reads and changes screen brightness and keep-screen-on for an activity window. Writes change
 * only that window's attributes or flags, while reads come from system settings.
 * getScreenBrightness asks isAutoBrightness first and reports -1 in automatic mode, matching the
 * -1 that setScreenBrightness takes for default brightness.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.Window
import android.view.WindowManager

object ScreenBrightnessUtil {

    private val TAG = ScreenBrightnessUtil::class.java.simpleName
    /**
     * @param pBrightness 設置螢幕亮度，使用後應該在onDestroy阀法将其修改回來
     * @apiNote 為 -1 表示默认亮度，否則可以設置螢幕亮度（0-255）
     */
    @JvmStatic
    fun setScreenBrightness(pActivity: Activity?, pBrightness: Int) {
        //防空判斷
        if (null == pActivity || pBrightness < -1) {
            return
        }
        try {
            val window: Window = pActivity.window
            val layoutParams: WindowManager.LayoutParams = window.attributes
            // The 0-255 value is scaled to the window's float brightness: 128 gives about 0.502,
            // and -1 gives about -0.0039, a negative value that Android treats as no override.
            layoutParams.screenBrightness = pBrightness / 255.0f
            window.attributes = layoutParams
        } catch (e: Exception) {
            AppLog.e(TAG, "setScreenBrightness ", e)
        }
    }

    /**
     * @return 如果為 -1 表示当前是自动亮度標識，否則為 (0-255) 范围内亮度值
     * @apiNote 獲取當前螢幕亮度值
     */
    @JvmStatic
    fun getScreenBrightness(pContext: Context?): Int {
        //防空判斷
        var brightness = -1
        // If the mode cannot be read, isAutoBrightness returns true, so this also yields -1; a
        // failed brightness read below likewise leaves -1.
        if (null == pContext || isAutoBrightness(pContext)) {
            return brightness
        }
        try {
            brightness = Settings.System.getInt(pContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Exception) {
            AppLog.e(TAG, "getSysScreenBrightness ", e)
        }
        return brightness
    }

    /**
     * 判断當前是否為自动亮度
     */
    private fun isAutoBrightness(pContext: Context): Boolean {
        var isAuto = true
        try {
            isAuto = Settings.System
                .getInt(pContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        } catch (e: Exception) {
            AppLog.e(TAG, "isAutoBrightness ", e)
        }
        return isAuto
    }

    /**
     * @apiNote 不熄屏设置
     */
    fun keepScreenOn(pActivity: Activity?, pIsOpen: Boolean) {
        // The flag is set on this activity's window, not system-wide, and stays until the method
        // is called again with false.
        if (null != pActivity) {
            if (pIsOpen) {
                pActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //只要activity可见，屏幕就始终打开
            } else {
                pActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

}
