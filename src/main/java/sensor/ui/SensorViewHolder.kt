/*
 * Inflates one sensor settings row whose thumbnail and setup button forward clicks to the camera
 * view model.
 */
package sensor.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R
import com.google.android.material.button.MaterialButton

class SensorViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_sensor_setting, parent, false)
) {

    /**
     * Must be assigned before either view is clicked, or the listeners throw an uninitialized
     * property error.
     */
    lateinit var viewModel: CameraViewModel

    init {
        itemView.findViewById<ImageView>(R.id.imageview_portal).setOnClickListener { viewModel.editThumbnail() }
        itemView.findViewById<MaterialButton>(R.id.button_sensor_setup).setOnClickListener { viewModel.startSensorSetup() }
    }

    companion object {
        const val DEFAULT_ITEM_TYPE = 0
    }
}
