/*
 * A minimal GLSurfaceView renderer whose real work is capturing GPU details once a GL context
 * exists. On surface creation it stores the renderer, vendor, version and extension strings
 * through GpuUtils, then posts to the UI thread to put the WebView user agent into SysUtils. The
 * other callbacks only size the viewport and clear each frame.
 */
package app.util

import android.app.Activity
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class GlInfoRenderer(private val mActivity: Activity) : GLSurfaceView.Renderer {

    companion object {
        private val TAG: String = GlInfoRenderer::class.java.simpleName
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig) {
        gl?.let {
            try {
                it.glDisable(GL10.GL_DITHER)
                it.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST)
                it.glClearColor(1f, 1f, 1f, 0f)

                // Save GPU related data.
                GpuUtils.setGPURenderer(mActivity.applicationContext, it.glGetString(GL10.GL_RENDERER))
                GpuUtils.setGPUVendor(mActivity.applicationContext, it.glGetString(GL10.GL_VENDOR))
                GpuUtils.setGPUVersion(mActivity.applicationContext, it.glGetString(GL10.GL_VERSION))
                GpuUtils.setGlEsExtensions(mActivity.applicationContext, it.glGetString(GL10.GL_EXTENSIONS))

                // Renderer callbacks run on the GL thread, but WebView must be used on the main
                // thread, so the user-agent lookup is posted there.
                mActivity.runOnUiThread {
                    SysUtils.webView = WebViewHelper.getUserAgent(mActivity)
                }
            } catch (e: Exception) {
                // Any failure is logged instead of thrown, so some GPU values may stay unset.
                AppLog.error(TAG, "onSurfaceCreated", e)
            }
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        gl?.let {
            it.glViewport(0, 0, width, height)
        }
    }

    override fun onDrawFrame(gl: GL10?) {
        gl?.let { it.glClear(GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT) }
    }
}
