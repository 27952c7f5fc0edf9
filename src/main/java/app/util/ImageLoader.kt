package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide

/**
 * Where image loads start: a drawable request of the app's request manager (ImageRequests).
 */
object ImageLoader {

    @JvmStatic
    fun with(context: Context): LoadBuilder<Drawable> = (Glide.with(context) as ImageRequests).buildAsDrawable()
}
