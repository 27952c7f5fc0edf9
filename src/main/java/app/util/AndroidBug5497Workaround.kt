/*
 * Keeps the activity's content child sized to the visible window frame. The constructor registers
 * a global-layout listener, and on each layout pass the visible height is compared with the last
 * one seen; only when it changed is the child's layout height rewritten and a new layout
 * requested. assistActivity is the only way to create an instance.
 */
package app.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Resizes the activity's content view to the visible window area when the soft keyboard is shown.
 */
class AndroidBug5497Workaround private constructor(activity: Activity) {
    /**
     * Requires the content FrameLayout to already hold a child, because getChildAt(0) returns null
     * otherwise and the non-null View declaration then throws.
     */
    private val mChildOfContent: View = (activity.findViewById<View>(
            android.R.id.content) as FrameLayout).getChildAt(0)
    /**
     * Starts at 0, so the first non-zero visible height always counts as a change and sets the
     * height.
     */
    private var usableHeightPrevious: Int = 0
    private val frameLayoutParams: FrameLayout.LayoutParams

    init {
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = mChildOfContent.rootView
            val heightDifference = rootView.height - usableHeightNow
            //如果高度差>屏幕高度的1/4，说明键盘弹起了。
            if (heightDifference > rootView.height / 4) {
                frameLayoutParams.height = rootView.height - heightDifference
            } else {
                frameLayoutParams.height = rootView.height
            }
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        // Height of the part of the window left visible by the system, which shrinks while the
        // keyboard covers it.
        return r.bottom - r.top
    }

    companion object {

        /**
         * 为当前activity设置监听
         */
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
