/*
 * Shows or hides the on-screen keyboard for a given view, doing nothing for a null view and
 * logging any exception instead of throwing it.
 */
package app.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SoftInputUtil {
    private val TAG = SoftInputUtil::class.java.simpleName

    /** Requests focus for the view and shows the soft input.  */
    @JvmStatic
    fun showSoftInput(view: View?) {
        try {
            if (view == null) {
                return
            }
            // The view is made focusable and focused first because the input method manager shows
            // the keyboard for the view that holds focus.
            view.isFocusable = true
            view.isFocusableInTouchMode = true
            view.requestFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(view, 0)
        } catch (e: Exception) {
            AppLog.error(TAG, "showSoftInput ", e)
        }
    }

    /** Clears focus of the view and hides the soft input.  */
    @JvmStatic
    fun hideSoftInput(view: View?) {
        try {
            if (view == null) {
                return
            }
            view.clearFocus()
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            // The window token identifies the window whose keyboard is hidden; with
            // HIDE_NOT_ALWAYS, a keyboard shown with SHOW_FORCED stays visible.
            imm?.hideSoftInputFromWindow(view.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
            AppLog.error(TAG, "hideSoftInput ", e)
        }

    }
}
