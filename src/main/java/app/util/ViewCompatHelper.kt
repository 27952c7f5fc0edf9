package app.util

import android.view.View

object ViewCompatHelper {

    @JvmStatic
    fun getTranslationY(view: View): Float = view.translationY
}
