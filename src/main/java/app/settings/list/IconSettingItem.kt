/*
 * Text list item that adds an icon resource, defaulting to a face thumbnail, and a second text.
 */
package app.settings.list

import android.content.Context
import com.teltavio.lollipop.R

class IconSettingItem(context: Context, labelRes: Int, type: Int) : TextItem(context, labelRes, type) {
    @JvmField
    var iconRes: Int = R.drawable.ic_thumb_face_01
    @JvmField
    var text2: String? = null
}
