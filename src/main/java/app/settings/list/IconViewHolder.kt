/*
 * Subtitle view holder that adds an image view and a default face thumbnail drawable loaded from
 * the item view's context.
 */
package app.settings.list

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R

class IconViewHolder(itemView: View) : SubtitleViewHolder(itemView) {

    @JvmField
    val iconView2: ImageView = itemView.findViewById(R.id.text2)

    @JvmField
    var defaultIcon: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.ic_thumb_face_01)
}
