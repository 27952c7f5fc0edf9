/*
 * Briefly shows an activity whose only content is a 1×1 GLSurfaceView with an OpenGL ES 2 context
 * and a GlInfoRenderer, then closes it after 300 ms. GpuUtils.setGlEsVersion is called before the
 * view is configured. The view is kept in glSurfaceView so that onResume and onPause can pass the
 * lifecycle on to it. If setup throws, the error is only logged and the field may stay null, which
 * the safe calls in onResume and onPause allow for.
 */
package com.example.aibenchmark.ui.renderer

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import app.util.AppLog
import app.util.ColorUtils
import app.util.GlInfoRenderer
import app.util.GpuUtils
import com.example.aibenchmark.R
import com.example.aibenchmark.base.BaseActivity

class GLInfoActivity : BaseActivity() {
    private var glSurfaceView: GLSurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try{
            val view = GLSurfaceView(this)
            view.setBackgroundColor(ColorUtils.getColor(this, R.color.colorPrimary))

            GpuUtils.setGlEsVersion(this)

            view.let {
                // GLSurfaceView throws if the client version is set after setRenderer, so this
                // must come first.
                it.setEGLContextClientVersion(2)
                it.setRenderer(GlInfoRenderer(this))
                // kept only once it has its renderer, which onResume and onPause need
                glSurfaceView = it
                // Setting the render mode needs the render thread that setRenderer creates, so it
                // cannot move above that call.
                it.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                it.layoutParams = ViewGroup.LayoutParams(1, 1)
                this.addContentView(it, ViewGroup.LayoutParams(1, 1))
            }
        }catch(ex: Exception){
            AppLog.error(TAG, "onCreate",ex)
        }

        // Finish the activity after 300 ms
        Handler().postDelayed(SplashHandler(), 300)
    }

    override fun onResume() {
        super.onResume()
        glSurfaceView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        glSurfaceView?.onPause()
    }

    /**
     * Inner so that run can call the enclosing activity's finish; onCreate posts it once.
     */
    inner class SplashHandler: Runnable {
        override fun run() {
            finish()
        }
    }
    companion object {
        private val TAG = GLInfoActivity::class.java.simpleName
    }
}
