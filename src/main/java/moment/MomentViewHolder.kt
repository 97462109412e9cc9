package moment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.CameraViewModel
import com.teltavio.lollipop.R

/**
 * Row of the moment widget. attachToRoot is false because RecyclerView attaches the item view
 * itself.
 */
class MomentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.widget_moment, parent, false)
) {
    /**
     * Must be set before the first bind, which reads the selected camera from it.
     */
    lateinit var viewModel: CameraViewModel
}
