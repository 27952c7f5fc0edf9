/*
 * Tracks whether any activity of the app is resumed and tells registered listeners when the app
 * moves between foreground and background. One shared instance is created lazily by getInstance
 * and registered as the application's activity lifecycle callback. unregister clears its
 * listeners, detaches it and resets the shared reference. A resume marks the app foreground at
 * once, but a pause only schedules a delayed check. Moving between activities, where one pauses
 * and the next resumes within the delay, therefore cancels the check and reports nothing. A
 * listener that throws is logged and does not stop the remaining listeners.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import java.util.concurrent.CopyOnWriteArrayList

class ForegroundCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so the delayed
     * checks run on that thread.
     */
    private val handler = Handler()
    /**
     * Copy-on-write iteration lets listeners be added or removed while callbacks are being
     * delivered.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()
    /**
     * Starts false, so the first resumed activity reports foreground.
     */
    private var inForeground = false


    /**
     * The pending background check, replaced on every pause and cancelled on every resume.
     */
    private var check: Runnable? = null

    private var paused = true

    val isBackground: Boolean
        get() = !inForeground

    /**
     * Registers a listener for the Application lifecycle.
     *
     * Note: will leak if the listener is an Activity and you fail to unregister.
     */
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    /**
     * Removes a previously registered listener.
     */
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun unregister(application: Application?) {
        // Acts on the shared instance rather than on this object.
        val current: ForegroundCallbacks? = instance

        if (current != null && application != null) {
            try {
                listeners.clear()
                application.unregisterActivityLifecycleCallbacks(current)
                // the next getInstance creates and registers a new one
                instance = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {
        paused = true

        if (check != null) {
            // Cancels the previous check so at most one is queued.
            handler.removeCallbacks(check!!)
        }

        // Only report background if no activity is resumed within CHECK_DELAY
        check = Runnable {
            // Example: activity A pauses at 0 ms and B resumes at 200 ms, which cancels this
            // check. If nothing resumes, at 500 ms both flags hold and background is reported.
            if (inForeground && paused) {
                inForeground = false
                AppLog.debug("went background")
                for (l: Listener in listeners) {
                    try {
                        l.onBecameBackground()
                    } catch (exc: Exception) {
                        AppLog.debug("Listener threw exception!:$exc")
                    }

                }
            } else {
                AppLog.debug("still Foreground")
            }
        }

        handler.postDelayed(check!!, CHECK_DELAY)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        // Captured before the flag is set, so listeners are notified only on a real
        // background-to-foreground change.
        val wasBackground: Boolean = !inForeground
        inForeground = true
        if (check != null) {
            handler.removeCallbacks(check!!)
        }
        if (wasBackground) {
            AppLog.debug("went Foreground")
            for (l in listeners) {
                try {
                    l.onBecameForeground()
                } catch (exc: Exception) {
                    AppLog.debug("Listener threw exception!:$exc")
                }

            }
        } else {
            AppLog.debug("still Foreground")
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    companion object {


        /**
         * Delay in milliseconds before a pause counts as going to the background.
         */
        const private val CHECK_DELAY: Long = 500

        private val TAG = ForegroundCallbacks::class.java.name

        @Volatile
        private var instance: ForegroundCallbacks? = null

        @JvmStatic
        fun getInstance(pApplication: Application): ForegroundCallbacks {
            // Double-checked locking on the volatile field, so only one instance is created and
            // registered.
            if (instance == null) {
                synchronized(ForegroundCallbacks::class.java) {
                    if (instance == null) {
                        instance = ForegroundCallbacks()
                        register(pApplication)
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun getInstance(pContext: Context): ForegroundCallbacks {
            if (instance == null) {
                val appContext: Context = pContext.getApplicationContext()
                if (appContext is Application) {
                    // The result is ignored because this call stores the new instance in the
                    // shared field.
                    ForegroundCallbacks.getInstance(appContext)
                } else {
                    throw IllegalStateException("Foreground is not initialised and cannot obtain the Application object")
                }
            }
            return instance!!
        }

        private fun register(pApplication: Application?) {
            val current: ForegroundCallbacks? = instance

            if (current != null && pApplication != null) {
                pApplication.registerActivityLifecycleCallbacks(current)
            }
        }
    }
}
