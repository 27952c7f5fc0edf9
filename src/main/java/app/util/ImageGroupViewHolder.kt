/*
 * Binds one image group into a RecyclerView row: its name, two preview thumbnails taken from the
 * end of its image list, and the total image count. Both previews go through ImageLoader with the
 * same default drawable as placeholder and error image, full disk caching and no animation.
 */
package app.util

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zallemex.commonutils.widget.image.ImageViewAspectRatio
import com.example.aibenchmark.R
import com.example.aibenchmark.ui.model.entity.ImageGroup

import com.bumptech.glide.load.engine.DiskCacheStrategy

class ImageGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

  /**
   * Looks up each view by id on every bind instead of holding references to them.
   */
  fun updateData(imageGroup: ImageGroup) {

    val nameView = itemView.findViewById<TextView>(R.id.item_image_group_name)
    nameView.text = imageGroup.name

    // A null list binds as an empty one, so a recycled row shows no previews of another group.
    val listImage = imageGroup.images ?: emptyList()
    if (listImage != null) {
      // The last image and the one before it are shown as the group's previews
      val imageFirst = if (listImage.isNotEmpty()) listImage.last() else null
      // With exactly one image the second preview is null, and that null path is still passed on
      // to ImageLoader.
      val imSecond = if (listImage.isNotEmpty() && listImage.size > 1)
        listImage[listImage.size - 2]
      else
        null

      ImageLoader
          .with(itemView.context)
          .loadString(imageFirst?.path)
          .applyPlaceholderId(club.antutu.aibenchmark.R.mipmap.item_image_default)
          .applyErrorId(club.antutu.aibenchmark.R.mipmap.item_image_default)
          .applyNoAnimationOptions()
          .applyDiskCacheStrategy(DiskCacheStrategy.ALL)
          .into(itemView.findViewById<ImageViewAspectRatio>(R.id.item_image_group_img))


      ImageLoader
          .with(itemView.context)
          .loadString(imSecond?.path)
          .applyPlaceholderId(club.antutu.aibenchmark.R.mipmap.item_image_default)
          .applyErrorId(club.antutu.aibenchmark.R.mipmap.item_image_default)
          .applyNoAnimationOptions()
          .applyDiskCacheStrategy(DiskCacheStrategy.ALL)
          .into(itemView.findViewById<ImageViewAspectRatio>(R.id.item_image_group_img2))

      val textView = itemView.findViewById<TextView>(R.id.item_image_group_count)
      // Shows the size of the whole list, not only the two previews, so a null image list shows 0.
      textView.text = listImage.size.toString()
    }
  }
}
