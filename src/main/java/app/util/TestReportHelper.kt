package app.util

import android.content.Context
import android.os.Build
import com.example.ai.util.RunTypeUtil
import com.zallemex.commonutils.jni.CommonJni
import util.TemperatureHelper

/**
 * The report of a run: the device, the platform, the scores and the temperatures at its start
 * and finish (the highest seen during the run), sent to the server's report endpoint.
 */
object TestReportHelper {

    private val TAG = TestReportHelper::class.java.simpleName
    private val SCORE_IDS = intArrayOf(1, 2, 3, 4, 100, 101, 102)

    @Volatile
    private var startTemp = 0f

    @Volatile
    private var finishTemp = 0f

    fun setTestStartTemp(context: Context) {
        startTemp = TemperatureHelper.getInstance(context).temperature
    }

    fun setTestFinishTemp(context: Context) {
        val helper = TemperatureHelper.getInstance(context)
        finishTemp = maxOf(helper.temperature, helper.maxTemperature)
    }

    /** Sends the report; false when the server did not take it. */
    fun sendData(context: Context): Boolean {
        val fields = HashMap<String, Any>()
        fields["duid"] = AppConfig.getDuId(context)
        fields["brand"] = Build.BRAND
        fields["model"] = Build.MODEL
        fields["platform"] = RunTypeUtil.runAIModelName(context)
        fields["softversion"] = AppInfoUtil.appVersionCode
        fields["startTemp"] = startTemp
        fields["finishTemp"] = finishTemp
        for (id in SCORE_IDS) fields["score$id"] = CommonJni.getScore(context, id)
        return try {
            val api = ApiClient.getInstance().getRetrofit()?.create(ReportApi::class.java) ?: return false
            val response = api.postTestResult(RequestHelper.buildRequestBody(fields)).execute()
            response.body()?.close()
            response.isSuccessful
        } catch (e: Exception) {
            AppLog.error(TAG, "sendData", e)
            false
        }
    }
}
