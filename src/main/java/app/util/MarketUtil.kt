package app.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.zallemex.commonutils.provider.FileProvider
import java.io.File

object MarketUtil {
    private val TAG = MarketUtil::class.java.simpleName

    /**
     * Get some possible path of save download apks in market APP.
     *
     * @param pContext [Context] for check external cache directory.
     * @return array of local apks download folders.
     */
    @JvmStatic
    fun getMarketDownloadDirs(pContext: Context?): Array<String> {
        var extApkDir = "/Download/"
        if (pContext != null) {
            val externalCacheDir = if (PermissionUtil.checkPermission(
                    pContext, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                pContext.externalCacheDir
            } else null

            extApkDir = if (externalCacheDir != null) {
                externalCacheDir.absolutePath + "/Download/"
            } else {
                pContext.cacheDir.absolutePath + "/Download/"
            }
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return arrayOf(extApkDir)
        }

        val sdPath = Environment.getExternalStorageDirectory().absolutePath
        return arrayOf(
            sdPath + "/Download/",  //system default download dir
            extApkDir,  //context cache apk dir
            sdPath + "/MiMarket/files/apk/",
            sdPath + "/MiMarket/files/apk/AutoUpdate/",
            sdPath + "/Download/AppCenter/Apk/",
            sdPath + "/tencent/qqfile_recv/",
            sdPath + "/tencent/MicroMsg/Download/",
            sdPath + "/wandoujia/app/",  //wandoujia market
            sdPath + "/baidu/AppSearch/downloads/", sdPath + "/360Download/",
            sdPath + "/tencent/tassistant/apk/",
            sdPath + "/LetvAppstore/",
            sdPath + "/appcenter/downloader/apk/"
        )
    }

    private const val MARKET_GP_URL = "https://play.google.com/store/apps/details?id="
    private const val MARKET_GP_APP_PACKAGE_NAME = "com.android.vending"
    private const val MARKET_GP_APP_DETAIL_CLASS_NAME = "com.android.vending.AssetBrowserActivity"

    /**
     * open the market app
     *
     * for first step, will try open app in market, if can't find market app, will open from market web.
     *
     * @param pContext     Context
     * @param pPackageName package name, default is context's package name.
     * @param pUrl         default is the vendor's home page.
     * @param openBrowser  boolean, use browser open the apk's detail page.
     *
     * @return result of open market.
     */
    @JvmStatic
    fun openMarket(
        pContext: Context,
        pPackageName: String = pContext.getPackageName(),
        pUrl: String = "http://www.appvendor.example/",
        openBrowser: Boolean = false,
    ): Boolean {
        var result = false
        try {
            if (openBrowser) {
                BrowserUtil.openBrowser(pContext, pUrl)
            } else {
                var useSamsungApps = false
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                if (PackageUtil.isPackageInstalled(
                        pContext, "com.sec.android.app.samsungapps"
                    )
                ) {
                    intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + pPackageName))
                    useSamsungApps = true
                    intent.setPackage("com.sec.android.app.samsungapps")
                    intent.setClassName(
                        "com.sec.android.app.samsungapps",
                        "com.sec.android.app.samsungapps.Main"
                    )
                } else {
                    intent.setData(Uri.parse("market://details?id=" + pPackageName))
                }

                if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                    pContext.startActivity(intent)
                    result = true
                } else {
                    if (useSamsungApps) {
                        intent.setData(Uri.parse("market://details?id=" + pPackageName))
                    }
                    if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                        pContext.startActivity(intent)
                        result = true
                    } else {
                        BrowserUtil.openBrowser(pContext, pUrl)
                    }
                }
            }
        } catch (e: Exception) {
            AppLog.error(TAG, "", e)
        }
        return result
    }

    /**
     * open the google play market detail for target apk.
     *
     * @param pContext     Context.
     * @param pPackageName package name for target apk.
     */
    @JvmStatic
    fun openMarketGPDetail(
        pContext: Context,
        pPackageName: String = pContext.getPackageName(),
    ) {
        if (PackageUtil.isPackageInstalled(pContext, MARKET_GP_APP_PACKAGE_NAME)) {
            val intent = Intent()
            intent.setClassName(
                MARKET_GP_APP_PACKAGE_NAME,
                MARKET_GP_APP_DETAIL_CLASS_NAME
            )
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(MARKET_GP_URL + pPackageName))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                try {
                    pContext.startActivity(intent)
                } catch (e: Exception) {
                    MarketUtil.openMarket(
                        pContext,
                        pPackageName,
                        MARKET_GP_URL + pPackageName
                    )
                }
            } else {
                MarketUtil.openMarket(pContext, pPackageName, MARKET_GP_URL + pPackageName)
            }
        } else {
            MarketUtil.openMarket(pContext, pPackageName, MARKET_GP_URL + pPackageName)
        }
    }

    /**
     * open the google play market from local GP app or web browser.
     *
     * @param pContext     Context.
     * @param pMarketGPUrl local GP app Activity by view.
     */
    @JvmStatic
    fun openMarketGP(pContext: Context, pMarketGPUrl: String) {
        if (PackageUtil.isPackageInstalled(pContext, MARKET_GP_APP_PACKAGE_NAME)) {
            val intent = Intent()
            intent.setClassName(
                MARKET_GP_APP_PACKAGE_NAME,
                MARKET_GP_APP_DETAIL_CLASS_NAME
            )
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(pMarketGPUrl))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (intent.resolveActivity(pContext.getPackageManager()) != null) {
                try {
                    pContext.startActivity(intent)
                } catch (e: Exception) {
                    BrowserUtil.openBrowser(pContext, pMarketGPUrl)
                }
            } else {
                BrowserUtil.openBrowser(pContext, pMarketGPUrl)
            }
        } else {
            BrowserUtil.openBrowser(pContext, pMarketGPUrl)
        }
    }

    /**
     * Launches the amazon store app in order to open a specified package.
     *
     * @param context Context to use to launch the amazon store intent.
     * @param pkg     A String with an android package name.
     */
    @JvmStatic
    fun openMarketOfAmazon(context: Context, pkg: String) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setData(Uri.parse("amzn://apps/android?p=" + pkg))
            context.startActivity(intent)
        } catch (e: Exception) {
            AppLog.error(TAG, "", e)
        }
    }

    /**
     * Start system install app package file process.
     *
     * @param pContext [Context]
     * @param pFile    [File] of install file.
     */
    @JvmStatic
    fun installApp(pContext: Context, pFile: File?) {
        if (pFile == null || !pFile.exists()) {
            return
        }

        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        val apkUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            apkUri = FileProvider.getUriForFile(
                pContext,
                ProviderUtil.getAuthority(pContext, FileProvider::class.java.name),
                pFile
            )
        } else {
            apkUri = Uri.fromFile(pFile)
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

        pContext.startActivity(intent)
    }

    /**
     * Copy the shipped package file from App assets to the external download folder and install it.
     *
     * @param pContext   Context
     * @param pFileName shipped file name in App assets
     */
    @JvmStatic
    fun installAppFromAssets(pContext: Context, pFileName: String?) {
        if (pFileName != null && pFileName.length > 0) {
            val extApkPath = StringBuilder()
            val appDownloadDir = pContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            extApkPath.append(FileHelper.getPathWithSeparator(appDownloadDir!!.absolutePath)!!)
                .append(pFileName)

            if (AssetFileUtil.assets2File(pContext, pFileName, extApkPath.toString(), "")) {
                val file = File(extApkPath.toString())
                val intent = Intent()
                intent.setAction(Intent.ACTION_VIEW)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // from Android 7 on another app may only be handed a content URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    FileProvider.getUriForFile(pContext, ProviderUtil.getAuthority(pContext, FileProvider::class.java.name), file)
                } else Uri.fromFile(file)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                pContext.startActivity(intent)
            }
        }
    }

    /**
     * Start system uninstall app package name.
     *
     * @param pContext     [Context]
     * @param pPackageName [String] of uninstall package name.
     */
    @JvmStatic
    fun uninstallApp(pContext: Context, pPackageName: String) {
        val packageURI = Uri.parse("package:" + pPackageName)
        val intent = Intent(Intent.ACTION_DELETE)
        intent.setData(packageURI)

        pContext.startActivity(intent)
    }
}
