/*
 * Binds a single Image into a RecyclerView row by loading its path through ImageLoader, showing a
 * default drawable while it loads and if it fails, with full disk caching and no animation.
 */
package app.util

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import club.antutu.aibenchmark.R

import com.zallemex.commonutils.widget.image.ImageViewAspectRatio
import com.example.aibenchmark.ui.model.entity.Image

import com.bumptech.glide.load.engine.DiskCacheStrategy

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  fun updateData(image: Image) {
    ImageLoader
        .with(itemView.context)
        .loadString(image.path)
        .applyPlaceholderId(R.mipmap.item_image_default)
        .applyErrorId(R.mipmap.item_image_default)
        .applyDiskCacheStrategy(DiskCacheStrategy.ALL)
        .applyNoAnimationOptions()
        .into(itemView.findViewById<ImageViewAspectRatio>(com.example.aibenchmark.R.id.item_image_img))
  }
}
