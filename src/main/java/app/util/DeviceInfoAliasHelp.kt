/*
 * Reports this device's hardware and software details to a remote endpoint and turns the encrypted
 * reply into a DeviceInfoAlias for a listener. updateDeviceInfoAlias builds a parameter map, posts
 * it through ReportApi on the io scheduler, decrypts and parses the body, then delivers the result
 * on the main thread. Any reply that is not usable falls back to getLocalData, which reads the
 * last good reply from the "_Device" preferences. The two methods share that cached entry: only
 * updateDeviceInfoAlias writes it, and both read it.
 */
package app.util

import android.content.Context
import android.os.Build

import com.zallemex.commonutils.jni.CommonJni
import com.example.aibenchmark.ui.model.entity.DeviceInfoAlias
import com.zallemex.commonutils.listener.IResultListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object DeviceInfoAliasHelp {

  private val TAG = DeviceInfoAliasHelp::class.java.simpleName

  /**
   * Appending Build.FINGERPRINT makes the cache key differ for each system build, so a reply
   * cached under another build's key is never read.
   */
  private val KEY_DEVICES_ALIAS_JSON = "key_devices_alias" + Build.FINGERPRINT

  /**
   * Returns the subscription, or null when no ReportApi could be created or when gathering the
   * parameters threw.
   */
  fun updateDeviceInfoAlias(context: Context, listener: IResultListener<DeviceInfoAlias>): Disposable? {
    try {
      CpuInfo.init(context)

      val map = HashMap<String, Any>()
      map["format"] = "json"
      map["softversion"] = AppInfoUtil.appVersionCode
      map["applicationId"] = AppInfoUtil.appPackageName
      map["brand"] = Build.BRAND
      map["model"] = Build.MODEL
      map["device"] = Build.DEVICE
      map["manufacturer"] = Build.MANUFACTURER

      map["lan"] = LanguageHelper.getLanguage(context, AppInfoUtil.oemId)//语言
      map["resolution"] = DisplayInfo.getResolution(context)//分辨率
      map["cupid"] = CpuInfo.getCupid()//cpuId
      // Integer division drops the remainder, so 2841600 becomes 2841.
      map["cpuMax"] = CpuInfo.getCpuMaxFreq(context) / 1000//cpu最大频率
      map["cpuinfo"] = CpuInfo.getCpuInfo(context)//Processor型号
      map["glVendor"] = GpuUtils.getGPUVendor(context)
      map["glRenderer"] = GpuUtils.getGPURenderer(context)
      map["gpufrequency"] = GpuUtils.getGPUFrequency()

      //手机内部存储空间
      map["phonememory"] = (StorageInfo.getPhoneMemory(context) shr 10).toInt()
      // Shifting right by 10 divides by 1024 and drops the remainder, so 6291456 becomes 6144
      // before toInt.
      val ramsize = (RamUtils.getTotalMemory(context) shr 10).toInt()

      map["ramsize"] = ramsize //ram运存(总)
      // A null MAC address is sent as an empty string rather than being left out of the map.
      map["str10"] = NetInfoUtil.getMacAddress(context) ?: ""

      //cpu名称
      map["str2"] = CpuInfo.getCpuName(context) + (CpuInfo.getCpuFeatures() ?: "")

      // Stays null when retrofit or the created ReportApi is null, in which case no request is
      // sent.
      var disposable: Disposable? = null

      val retrofit = ApiClient.getInstance().getRetrofit()
      val deviceApi = retrofit?.create(ReportApi::class.java)
      if (deviceApi != null) {
        disposable = deviceApi
            .postDeviceInfo(RequestHelper.buildRequestBody(map))
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
              if (!response.isSuccessful) {
                // An unsuccessful HTTP status is not turned into an error; the cached reply is
                // emitted instead.
                return@flatMap Observable.just(getLocalData(context))
              }

              val body = response.body() ?: return@flatMap Observable.just(getLocalData(context))
              val decrypt = body.string()
              AppLog.info(TAG, "http load $decrypt")
              if (decrypt.isNotEmpty()){
                // Trimming removes every character up to and including a space from both ends; the
                // trimmed text is what gets decrypted and cached.
                val trim = decrypt.trim { it <= ' ' }
                val aesBody = CommonJni.aesDecryptionString(trim)
                val entity = JsonUtil.fromJson(aesBody, DeviceInfoAlias::class.java)
                // The reply is cached only after it parses, so an unusable reply never overwrites
                // the last good one.
                if (entity!=null){
                  // Cached in encrypted form, getLocalData decrypts it
                  SPreferenceUtil.getInstance(context,"_Device").putString(KEY_DEVICES_ALIAS_JSON,trim)
                  Observable.just(entity)
                }else{
                  Observable.just(getLocalData(context))
                }
              }else{
                Observable.just(getLocalData(context))
              }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entity ->
              if (entity.code == 0 && entity.status == 0){
                // Success needs both code and status to be 0; the placeholder from getLocalData
                // has 1 for both and so ends in onFail("").
                listener.onSuccess(entity)
              }else{
                listener.onFail("")
              }
            }, { throwable ->
              AppLog.error(TAG, "updateInfo", throwable)
              // Exceptions thrown inside flatMap, such as from body.string() or decryption, arrive
              // here on the main thread.
              listener.onFail(throwable.toString())
            })
      }
      // Disposing the returned subscription cancels the request and its callbacks.
      return disposable
    } catch (e: Exception) {
      // Failures while collecting the parameters are reported through onFail synchronously, before
      // any request exists.
      AppLog.error(TAG, "updateInfo ", e)
      listener.onFail(e.toString())
    }
    return null
  }

  /**
   * Decrypts and parses the cached reply; if JsonUtil returns null, a placeholder with status 1
   * and code 1 is returned.
   */
  fun getLocalData(context: Context):DeviceInfoAlias{
    val prefs = SPreferenceUtil.getInstance(context, "_Device")
    val encryptString = prefs.getString(KEY_DEVICES_ALIAS_JSON, "")

    val decryptString = CommonJni.aesDecryptionString(encryptString)
    val deviceInfoAlias = JsonUtil.fromJson(decryptString, DeviceInfoAlias::class.java) ?: DeviceInfoAlias(status = 1, code = 1)

    return  deviceInfoAlias
  }
}
