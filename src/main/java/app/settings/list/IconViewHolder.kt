package app.settings.list

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.drawable.PlaceholderFactory
import com.teltavio.lollipop.R

class IconViewHolder(itemView: View) : SubtitleViewHolder(itemView) {

    val iconView2: ImageView = itemView.findViewById(R.id.text2)

    /**
     * Built from the same drawable as IconSettingItem's default iconRes.
     */
    var defaultIcon: Drawable? = PlaceholderFactory.getDrawable(itemView.context, R.drawable.ic_thumb_face_01)
}
