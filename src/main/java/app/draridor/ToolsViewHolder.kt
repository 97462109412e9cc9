package app.draridor

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

class ToolsViewHolder(
    parent: ViewGroup,
    fragmentManager: FragmentManager,
    cameraId: String,
    cameraViewModel:CameraViewModel
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(2131558688, parent, false)
) {
    init {
        // The setting is read at click time, not at creation. The !! throws if it holds no value
        // yet.
        itemView.findViewById<TextView>(R.id.button_widget_tools_edit).setOnClickListener {
            ToolsEditFragment().openSheetFragment(
                fragmentManager,
                cameraId,
                cameraViewModel.getToolItemSetting().value!!
            )
        }
    }
}
