/*
 * Shows one page's picture for the camera-angle guide. It inflates its layout and keeps a view
 * binding only while the view exists. Once the view is created, it picks one of three guide
 * drawables from the integer "position" argument.
 */
package app.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.PositionImageFragmentBinding

class PositionImageFragment : Fragment() {
    private var binding: PositionImageFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.position_image_fragment, container, false)
        // Looks up the image before binding, so a missing id fails with the resource's name in the
        // message.
        val imageView = root.findViewById<ImageView>(R.id.guide_picture)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.guide_picture)
            )
        binding = PositionImageFragmentBinding.bind(root)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding once the view is destroyed keeps the fragment from holding on to
        // old views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the "position" argument is missing, or is anything other than 0, 1 or 2, the image
        // keeps the layout's own source.
        arguments?.takeIf { it.containsKey("position") }?.let {
            val step = it.getInt("position")
            when (step) {
                0 -> (binding!!.guidePicture as ImageView).setImageResource(R.drawable.camera_angle_guide_1)
                1 -> (binding!!.guidePicture as ImageView).setImageResource(R.drawable.camera_angle_guide_2)
                2 -> (binding!!.guidePicture as ImageView).setImageResource(R.drawable.camera_angle_guide_3)
            }
        }
    }

}
