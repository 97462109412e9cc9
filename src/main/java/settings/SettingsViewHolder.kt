/*
 * Inflates a preference row for a RecyclerView. It keeps the row's title view, an optional text
 * and a camera id for the code that fills the row.
 */
package settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

/**
 * The row is inflated without attaching it to the parent, because RecyclerView adds item views
 * itself.
 */
internal class SettingsViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.preference_material,
        parent, false
    )
) {
    val contentView: View = itemView.findViewById(R.id.textview_title)

    companion object {
        const val VIEW_TYPE = 0
    }

    var text: String? = null

    /** The camera whose settings this row opens. */
    var cameraId: String = ""

    init {
        // The empty listener makes the icon clickable, but a tap on it does nothing.
        itemView.findViewById<ImageView>(R.id.icon_setting).setOnClickListener { }
    }
}
