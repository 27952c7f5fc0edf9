/*
 * Image view that sizes one side from the other using a width-to-height ratio. The ratio comes
 * from the ImageViewAutoStretchRatio ratio attribute, defaults to 1.0 and can be changed through
 * setRatio. onMeasure turns the side that is not fixed into an EXACTLY spec derived from the fixed
 * side, then hands both specs to the parent measure.
 */
package com.zallemex.commonutils.widget.image

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zallemex.commonutils.R

class ImageViewAspectRatio @JvmOverloads constructor(
    pContext: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(pContext, attrs, defStyle) {
    private var ratio = DEFAULT_RATIO

    init {
        val styledAttributes = pContext.obtainStyledAttributes(
            attrs,
            R.styleable.ImageViewAutoStretchRatio
        )
        // Ratio means width divided by height; 0 turns off the resizing in onMeasure.
        ratio = styledAttributes.getFloat(R.styleable.ImageViewAutoStretchRatio_ratio, DEFAULT_RATIO)
        // The typed array must be recycled after its value is read.
        styledAttributes.recycle()
    }

    override fun onMeasure(pWidthMeasureSpec: Int, pHeightMeasureSpec: Int) {
        var newWidthMeasureSpec = pWidthMeasureSpec
        var newHeightMeasureSpec = pHeightMeasureSpec

        val widthMode = MeasureSpec.getMode(pWidthMeasureSpec)
        val heightMode = MeasureSpec.getMode(pHeightMeasureSpec)

        val widthSize = MeasureSpec.getSize(pWidthMeasureSpec)
        val heightSize = MeasureSpec.getSize(pHeightMeasureSpec)

        // For example, an exact width of 300 with ratio 1.5 gives 300 / 1.5 + 0.5 = 200.5, which
        // truncates to a height of 200.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0.0f) {
            // Width is fixed
            // Height is not fixed: calculate height
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec((widthSize / ratio + 0.5f).toInt(), MeasureSpec.EXACTLY)
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            // Height is fixed
            // Width is not fixed: calculate width
            if (ratio != 0.0f) {
                // For example, an exact height of 200 with ratio 1.5 gives 200 × 1.5 + 0.5 =
                // 300.5, which truncates to a width of 300.
                newWidthMeasureSpec = MeasureSpec.makeMeasureSpec((heightSize * ratio + 0.5f).toInt(), MeasureSpec.EXACTLY)
            }
        }

        // When both sides or neither side are EXACTLY, the original specs pass through unchanged.
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec)
    }

    override fun setImageAlpha(alpha: Int) {
        super.setImageAlpha(alpha)
    }

    companion object {
        private const val DEFAULT_RATIO = 1.0f
    }

    /**
     * There is no requestLayout call here, so a new ratio only applies at the next measure pass.
     */
    fun setRatio(ratio: Float) {
        this.ratio = ratio
    }
}
