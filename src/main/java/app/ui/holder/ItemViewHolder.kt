/*
 * RecyclerView holder that inflates item_cameragroup into the parent without attaching it, and
 * keeps an optional CameraViewModel in binding.
 */
package app.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

class ItemViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_cameragroup,
        parent, false
    )
) {

    var binding: CameraViewModel? = null

}
