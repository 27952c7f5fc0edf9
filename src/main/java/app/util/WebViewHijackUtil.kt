/*
 * Supplies shouldInterceptRequest results for a WebView that lets requests through only to the
 * domains in HOST. Both createWRR overloads run the request's host through matchHost. On no match
 * they return an empty text/html response, and on a match they hand the request to a fresh default
 * WebViewClient. The String overload also logs matched URLs and passes a null URL straight
 * through.
 */
package app.util

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.InputStream

object WebViewHijackUtil {
    private val HOST = arrayOf("antutu.com", "antutu.net", "antutu.club")
    private val TAG = WebViewHijackUtil::class.java.simpleName

    private fun matchHost(uri: Uri?): String? {
        // Lowercasing and dropping a trailing dot make "A.Example.com." compare as
        // "a.example.com". A match needs the exact host or a dot before the suffix, so
        // "xexample.com" does not match "example.com".
        val urlHost = uri?.host?.lowercase()?.trimEnd('.') ?: return null
        return HOST.firstOrNull { urlHost == it || urlHost.endsWith(".$it") }
    }

    @JvmStatic
    fun createWRR(webView: WebView, url: String?): WebResourceResponse? {
        if (url != null) {
            val host = matchHost(Uri.parse(url))
            /**
             * 阻断没有和屏蔽在HOST中有域名关联的请求资源
             */
            if (host.isNullOrEmpty()) {
                return WebResourceResponse(
                    "text/html", "UTF-8",
                    object : InputStream() {
                        // Returning -1 signals end of stream at once, so the blocked response has
                        // an empty body.
                        override fun read(): Int {
                            return -1
                        }
                    }
                )
            } else {
                AppLog.debug("$TAG org::", url)
            }
            WebViewClient().shouldInterceptRequest(webView, url)?.let { return it }
        }
        return WebViewClient().shouldInterceptRequest(webView, url)
    }

    @JvmStatic
    fun createWRR(webView: WebView, request: WebResourceRequest): WebResourceResponse? {
        val host = matchHost(request.url)
        /**
         * 阻断没有和屏蔽在HOST中有域名关联的请求资源
         */
        if (host.isNullOrEmpty()) {
            return WebResourceResponse(
                "text/html", "UTF-8",
                object : InputStream() {
                    override fun read(): Int {
                        return -1
                    }
                }
            )
        }
        return WebViewClient().shouldInterceptRequest(webView, request)
    }
}
