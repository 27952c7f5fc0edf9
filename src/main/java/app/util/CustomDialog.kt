/*
 * Builds a Dialog whose content is one inflated layout. Builder inflates the layout, wires click
 * listeners, visibility and text on its child views, and then build() passes itself to
 * CustomDialog, which copies the view and the touch-outside flag. view() must be called before the
 * other setters, since each one looks children up in that view and silently does nothing while it
 * is null. onCreate installs the view as content and throws if none was set.
 */
package app.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

class CustomDialog(builder: Builder, themeResId: Int = 0) : Dialog(builder.context, themeResId) {

    /**
     * Both values are read once at construction, so Builder changes made after build() do not
     * reach this dialog.
     */
    private val cancelTouchOut = builder.cancelTouchOut
    private val view = builder.view

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A builder that never called view() fails here, when the dialog is first created, not at
        // build().
        view?.let {
            setContentView(it)
        } ?: throw NullPointerException()
        setCanceledOnTouchOutside(cancelTouchOut)
    }

    class Builder(val context: Context) {

        var view: View? = null
        var views: ArrayList<View> = arrayListOf()
        var quitView: View? = null
        var cancelTouchOut = false
        /**
         * -1 marks that no style was chosen, and build() then passes the default theme id 0.
         */
        private var resStyle = -1

        fun view(resView: Int): Builder {
            view = LayoutInflater.from(context).inflate(resView, null)
            return this
        }

        fun style(resStyle: Int): Builder {
            this.resStyle = resStyle
            return this
        }

        fun cancelTouchOut(cancel: Boolean): Builder {
            this.cancelTouchOut = cancel
            return this
        }

        fun addViewOnClick(viewRes: Int, listener: View.OnClickListener): Builder {
            view?.findViewById<View>(viewRes)?.setOnClickListener(listener)
            return this
        }

        fun setViewVisibility(viewRes: Int, visibility: Int): Builder {
            view?.findViewById<View>(viewRes)?.visibility = visibility
            return this
        }

        fun setViewText(viewRes: Int, stringRes: Int): Builder {
            view?.findViewById<View>(viewRes)?.run {
                // Button is a TextView subclass, so for a Button both checks pass and setText runs
                // twice with the same resource.
                if (this is Button) this.setText(stringRes)
                if (this is TextView) this.setText(stringRes)
            }
            return this
        }

        fun setViewText(viewRes: Int, spannable: SpannableStringBuilder): Builder {
            view?.findViewById<View>(viewRes)?.run {
                if (this is Button) this.text = spannable
                if (this is TextView) {
                    this.text = spannable
                    // LinkMovementMethod makes ClickableSpans in the text respond to taps, and a
                    // Button gets it too because it is also a TextView.
                    this.movementMethod = LinkMovementMethod.getInstance()
                }
            }
            return this
        }

        fun build(): CustomDialog {
            return if (resStyle != -1)
                CustomDialog(this, resStyle)
            else
                CustomDialog(this)
        }
    }
}
