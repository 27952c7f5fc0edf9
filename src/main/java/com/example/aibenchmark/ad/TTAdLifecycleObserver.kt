/*
 * Ties an ad container and a callback to a host lifecycle. registerLifecycle must be called for
 * the annotated methods to run. On ON_CREATE the splash setting from ADConfig is read and the
 * callback's destroy is invoked, and ON_DESTROY empties and hides the container. The companion's
 * initSdk is called by the application in its main process.
 */
package com.example.aibenchmark.ad

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.util.ADConfig
import app.util.AppLog

class TTAdLifecycleObserver(
    private val context: Context,
    private val callback: TTAdCallback,
    private val adContainer: ViewGroup?
) : LifecycleObserver {

    fun registerLifecycle(lifecycle: androidx.lifecycle.Lifecycle) {
        lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // The second argument is passed as true here.
        val shouldShow = ADConfig.shouldShowSplashAD(context, true)

        if (shouldShow) {
            callback.destroy()
        } else {
            AppLog.debug(TAG, "don't show any Splash Ad...")
            callback.destroy()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // A null container counts as zero children, so removal is skipped and the visibility
        // assignment below is also null-safe.
        val adContainerChildCount = adContainer?.childCount ?: 0
        if (adContainerChildCount > 0) {
            adContainer?.removeAllViews()
        }
        adContainer?.visibility = View.GONE
    }

    /**
     * Implemented by the host so the observer can end the splash step from onCreate.
     */
    interface TTAdCallback {
        fun destroy()
    }

    companion object {
        private val TAG = TTAdLifecycleObserver::class.java.simpleName

        fun initSdk(context: Context) {
        }
    }
}
