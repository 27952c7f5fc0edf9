package app.util

import android.content.Context
import com.example.aibenchmark.AIBenchmarkApplication
import com.example.aibenchmark.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * The app's server. Its address is the setting KEY_SERVER_URL of the default preferences, or
 * the built-in address when that is not set.
 */
class ApiClient private constructor() {

    private var retrofit: Retrofit? = null

    @Synchronized
    fun getRetrofit(): Retrofit? {
        val context = AIBenchmarkApplication.instance ?: return null
        val url = getServerUrl(context)
        if (retrofit?.baseUrl()?.toString() != url) {
            retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        }
        return retrofit
    }

    companion object {
        const val KEY_SERVER_URL = "server_url"

        private val client = ApiClient()

        @JvmStatic
        fun getInstance(): ApiClient = client

        /** The server's address, ending in '/'. */
        @JvmStatic
        fun getServerUrl(context: Context): String {
            val url = SPreferenceUtil.getInstance(context).getString(KEY_SERVER_URL, null)
                ?: context.getString(R.string.server_url)
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
