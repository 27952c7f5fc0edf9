/*
 * Centres the text and one compound drawable together inside the view by shifting the canvas
 * before the normal draw. For a left drawable it sets gravity to start and translates right by
 * half the leftover width. For a right drawable it sets gravity to end and translates left by the
 * same amount. With no drawables it just centres the text.
 */
package app.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

class DrawableCenterTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun onDraw(canvas: Canvas) {
        val drawables = compoundDrawables
        val drawableLeft = drawables[0]
        val drawableRight = drawables[2]

        //使用测量画笔来测量文字所占的宽度
        val textWidth = paint.measureText(text.toString())

        if (drawableLeft != null) {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            //文字和图标相差的距离
            val gapTextToIcon = compoundDrawablePadding.toFloat()
            //图标本身的宽度
            val leftIconWidth = drawableLeft.intrinsicWidth.toFloat()
            //图标、间距与文字的总宽度
            val position = gapTextToIcon + textWidth + leftIconWidth
            // Example: width 300, padding 10 on each side, icon 24, gap 8 and text 100 give
            // position 132 and a shift of (300-132-20)/2 = 74 px. The check ignores padding, so a
            // small positive remainder can still give a negative shift.
            if (width - position > 0) {
                // 画布移动至中心位置再减去【drawabl 和文字-textLength】的一半
                canvas.translate(((width - position - paddingRight - paddingLeft) / 2), 0F)
            }
        }
        if (drawableRight != null) {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            val gapTextToIcon = compoundDrawablePadding.toFloat()
            val rightIconWidth = drawableRight.intrinsicWidth.toFloat()
            val position = textWidth + gapTextToIcon + rightIconWidth
            if (width - position > 0) {
                // 画布移动至中心位置再加上【drawabl 和文字-textLength】的一半
                canvas.translate((-(width - position - paddingRight - paddingLeft) / 2), 0F)
            }
        }
        if (drawableRight == null && drawableLeft == null) {
            //只有文字的情况
            gravity = Gravity.CENTER
        }
        super.onDraw(canvas)
    }
}
