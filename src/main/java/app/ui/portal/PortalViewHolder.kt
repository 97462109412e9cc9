/*
 * Inflates the portal layout into the parent without attaching it, so the RecyclerView can add the
 * row itself.
 */
package app.ui.portal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R

class PortalViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.portal_view_holder, parent, false)
) {

    lateinit var label: String

    init {
        itemView.findViewById<Button>(R.id.button_portal).setOnClickListener { }
    }

    companion object {
        const val defaultIndex = 0
    }
}
