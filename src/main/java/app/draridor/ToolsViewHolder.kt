/*
 * Row holder for a RecyclerView that inflates the tools layout and wires its edit button once, at
 * construction, to a click listener given the fragment manager, camera id and view model.
 */
package app.draridor

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import app.listeners.ArgClickListener
import com.teltavio.lollipop.R

/**
 * The layout is inflated with attachToRoot false because RecyclerView attaches item views itself.
 */
class ToolsViewHolder(
    parent: ViewGroup,
    fragmentManager: FragmentManager,
    cameraId: String,
    cameraViewModel:CameraViewModel
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.tools_view_holder, parent, false)
) {
    init {
        // Opens the widget manager for this camera, unless one is already shown.
        itemView.findViewById<TextView>(R.id.button_widget_tools_edit).setOnClickListener(
            ArgClickListener(fragmentManager, cameraId, cameraViewModel, 1)
        )
    }
}
