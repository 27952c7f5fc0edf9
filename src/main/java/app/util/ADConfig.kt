/*
 * Decides whether a splash ad may be shown. Every case is gated on LanguageHelper.isAdAllowed for
 * the app's oemId, and launcher starts also get a daily cap. The cap relies on a show count and a
 * last-show timestamp, both kept in SPreferenceUtil under the two keys below. putSplashShowCount
 * is the public way to change the stored count.
 */
package app.util

import android.content.Context

object ADConfig {

    /**
     * Daily cap for launcher starts: a stored count of 19 still allows a show, while 20 or more
     * does not.
     */
    private const val SHOW_SPLASH_AD_ONE_DAY_MAX = 20
    /**
     * 开屏广告播放次数
     */
    private const val KEY_SPLASH_SHOW_COUNT = "splash_ad_count"
    /**
     * 最后一次开屏广告播放时间
     */
    private const val KEY_SPLASH_LAST_SHOW_TIME = "splash_ad_date"

    fun shouldShowSplashAD(pContext: Context?, pIsLauncher: Boolean): Boolean {
        if (pContext == null) {
            return false
        }
        if (!pIsLauncher) {
            return LanguageHelper.isAdAllowed(pContext, AppInfoUtil.oemId)
        } else { // 每天最多显示20次
            if (LanguageHelper.isAdAllowed(pContext, AppInfoUtil.oemId)) {
                val lastShowTime = getSplashLastShowTime(pContext)
                val showCount = getSplashShowCount(pContext)
                // With no stored time, the default 0 is compared against now, and a different day
                // falls to the reset branch.
                val today = DateUtil.isSameDay(lastShowTime, System.currentTimeMillis())
                if (today) {
                    return showCount < SHOW_SPLASH_AD_ONE_DAY_MAX
                } else {
                    // A new day resets the count to 0 and stamps the current time, so the cap
                    // restarts and this call allows the ad.
                    putSplashShowCount(pContext, 0)
                    putSplashLastShowTime(pContext, System.currentTimeMillis())
                    return true
                }
            }
            return false
        }
    }

    fun putSplashShowCount(pContext: Context,pShowCount:Int){
        SPreferenceUtil.getInstance(pContext).putInt(KEY_SPLASH_SHOW_COUNT,pShowCount)
    }

    fun getSplashShowCount(pContext: Context):Int{
      return  SPreferenceUtil.getInstance(pContext).getInt(KEY_SPLASH_SHOW_COUNT,0)
    }

    private fun putSplashLastShowTime(pContext: Context,pShowTime:Long){
        SPreferenceUtil.getInstance(pContext).putLong(KEY_SPLASH_LAST_SHOW_TIME,pShowTime)
    }

    private fun getSplashLastShowTime(pContext: Context):Long{
        return  SPreferenceUtil.getInstance(pContext).getLong(KEY_SPLASH_LAST_SHOW_TIME,0)
    }
}
