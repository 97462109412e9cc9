/*
 * Shows the success screen of the camera-angle flow: onCreate registers a back-press callback tied
 * to the fragment's lifecycle, onCreateView checks four required views and binds the layout, and
 * onViewCreated gives button4 a ClickRouter built from this fragment and the number 3. binding is
 * valid only between onCreateView and onDestroyView.
 */
package com.teltavio.lollipop.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import app.melvavex.ClickRouter
import app.breathing.ConsumeBackCallback
import com.teltavio.lollipop.databinding.FragmentCameraAngleSuccessfulBinding

class CameraAngleSuccessfulFragment : Fragment() {

    /**
     * Keyed by Int with View values; cleared with binding in onDestroyView.
     */
    private val cache: MutableMap<Int, View> = LinkedHashMap()

    private var binding: FragmentCameraAngleSuccessfulBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as owner, the callback is active only while the fragment is at least
        // STARTED and is removed when it is destroyed; while active it gets back presses ahead of
        // the activity's default handling.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressed = ConsumeBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_camera_angle_successful,
            container,
            false
        )
        // Checks button4, successImage, successTitle, successSubtitle in that order; the first one
        // missing throws NullPointerException with its full resource name, and later views are not
        // checked.
        val button4: Button? = view.findViewById(R.id.button4)
        if (button4 == null) {
            throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.button4)
            )
        } else {
            val successImage: ImageView? = view.findViewById(R.id.successImage)
            if (successImage == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.successImage)
                )
            } else {
                val successTitle: TextView? = view.findViewById(R.id.successTitle)
                if (successTitle == null) {
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(R.id.successTitle)
                    )
                } else {
                    val successSubtitle: TextView? = view.findViewById(R.id.successSubtitle)
                    if (successSubtitle != null) {
                        // Reached only when all four views exist.
                        binding = FragmentCameraAngleSuccessfulBinding.bind(view)
                        return binding!!.root
                    } else {
                        throw NullPointerException(
                            "Missing required view with ID: " +
                                view.resources.getResourceName(R.id.successSubtitle)
                        )
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        cache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! relies on onCreateView having set binding; setting the listener here repeats for
        // every recreated view.
        binding!!.button4.setOnClickListener(ClickRouter(this, 3))
    }

    companion object {
        const val ZERO = 0
    }
}
