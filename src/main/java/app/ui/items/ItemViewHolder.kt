/*
 * A RecyclerView holder that inflates item_camera_list for the parent without attaching it, and
 * keeps the given CameraViewModel as a property.
 */
package app.ui.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

class ItemViewHolder(parent: ViewGroup, val viewModel: CameraViewModel) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_camera_list, parent, false)
    ) {
}
