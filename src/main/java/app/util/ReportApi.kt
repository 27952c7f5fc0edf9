package app.util

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The server's report endpoints.
 */
interface ReportApi {

    /** The device's profile; the answer is its alias, encrypted. */
    @POST("device/alias")
    fun postDeviceInfo(@Body body: RequestBody): Observable<Response<ResponseBody>>

    /** The scores of a run. */
    @POST("report")
    fun postTestResult(@Body body: RequestBody): Call<ResponseBody>
}
