/*
 * A RecyclerView row inflated from item_holder without attaching it to parent, since RecyclerView
 * attaches rows itself.
 */
package list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

class ItemHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_holder, parent, false)
) {
    /**
     * Reading this before it is assigned throws.
     */
    lateinit var binding: CameraViewModel
}
