/*
 * Inflates the widget row of a recycler list and gives its buy button a click handler tied to this
 * holder.
 */
package app.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.ActionClickListener
import app.draridor.WidgetAdapter
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

class WidgetViewHolder(parent: ViewGroup, widgetAdapter: WidgetAdapter, viewModel: CameraViewModel) : RecyclerView.ViewHolder( LayoutInflater.from(parent.context)
    .inflate(R.layout.holder_widget, parent, false)) {

    var text: String? = null

    /**
     * The camera id is read from the view model once, when the holder is built.
     */
    val cameraId: String = viewModel.cameraId

    companion object {
        val VIEW_TYPE = 0
    }

    init {
        val context = itemView.context

        // If the layout has no buy button, no handler is attached; otherwise the handler receives
        // 4, the button and this holder.
        itemView.findViewById<Button>(R.id.buy_widget)?.let { button ->
            button.setOnClickListener(ActionClickListener(4, button, this))
        }
    }
}
