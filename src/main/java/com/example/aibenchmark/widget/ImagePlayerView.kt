/*
 * Draws one bitmap centred in a TextureView, unscaled, and outlines each detected object with a
 * red box and a green label. For each frame, drawBitmap locks the canvas, clears it, draws the
 * bitmap, shifts every object's confidenceRect by the same centring offset, and posts the canvas.
 * It then hands the bitmap to BitmapPool.recycle, so each bitmap serves a single call. The paints
 * and the two Rects are created once and reused for every frame. The surface texture callbacks do
 * no work.
 */
package com.example.aibenchmark.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import app.util.AppLog
import app.util.BitmapPool
import com.example.ai.entity.ObjectVerify

class ImagePlayerView @JvmOverloads constructor (
    context: Context, attrs: AttributeSet?=null, defStyle: Int=0)
    : TextureView(context, attrs, defStyle), TextureView.SurfaceTextureListener{

    private val mPaint: Paint
    private val mSrcRect = Rect()
    private val mDstRect = Rect()
    private val mRectPaint: Paint
    private val mTextPaint: Paint

    init {
        isOpaque = true
        surfaceTextureListener = this

        mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

        mRectPaint = Paint().apply{
            flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
            style = Paint.Style.STROKE
            color = Color.RED
            strokeWidth = 3f
        }

        mTextPaint = Paint().apply{
            flags = Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG
            style = Paint.Style.STROKE
            color = Color.GREEN
            textSize = 20f
        }
    }

    fun drawBitmap(pBitmap: Bitmap, pVideoObjectList: ArrayList<ObjectVerify>) {
        // lockCanvas returns null when no surface is available; then nothing is drawn, but the
        // bitmap is still recycled below.
        val canvas: Canvas? = lockCanvas()
        if (canvas != null) {
            // 清除畫布
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

            AppLog.info(TAG, "TextureView width:"+ width +" height:"+ height)
            AppLog.info(TAG, "Bitmap width:"+ pBitmap.width +" height:"+ pBitmap.height)
            // Integer centring offset. For example, a 1080×1920 view with a 640×480 bitmap gives
            // offsetX 220 and offsetY 720. A bitmap larger than the view gives negative offsets,
            // so it is cropped equally on both sides.
            val offsetX = (width - pBitmap.width) / 2
            val offsetY = (height - pBitmap.height) / 2
            AppLog.info(TAG, "Bitmap offsetX:$offsetX offsetY:$offsetY")
            mSrcRect.set(0,0,pBitmap.width, pBitmap.height)
            // The source and destination rectangles are the same size, so the bitmap is drawn at
            // 1:1 with no scaling.
            mDstRect.set(offsetX,offsetY, offsetX + pBitmap.width, offsetY + pBitmap.height)
            canvas.drawBitmap(pBitmap, mSrcRect, mDstRect, mPaint)

            // Each box is taken to be in bitmap pixel coordinates and shifted by the same offsets,
            // so it lines up with the bitmap as drawn.
            for(item in pVideoObjectList){
                AppLog.info(TAG, "RectF: left:"+ (item.confidenceRect!!.left+offsetX) +" top:"+ (item.confidenceRect!!.top+offsetY) +" right:"+ (item.confidenceRect!!.right+offsetX) +" bottom:"+ (item.confidenceRect!!.bottom+offsetY))
                canvas.drawRect(RectF(item.confidenceRect!!.left+offsetX, item.confidenceRect!!.top+offsetY, item.confidenceRect!!.right+offsetX, item.confidenceRect!!.bottom+offsetY), mRectPaint)
                // Tabs and carriage returns are removed from the label, and a null label draws as
                // empty text. The baseline sits at the box's top-left corner, so the text appears
                // just above the top edge.
                canvas.drawText(item.labelName?.replace("[\t\r]".toRegex(), "") ?: "", item.confidenceRect!!.left+offsetX, item.confidenceRect!!.top+offsetY, mTextPaint)
            }

            unlockCanvasAndPost(canvas)

        }
        // Runs whether or not a frame was drawn, so callers must not use pBitmap after this call.
        BitmapPool.recycle(pBitmap)
        System.gc()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    companion object {
        private val TAG = ImagePlayerView::class.java.simpleName
    }
}
