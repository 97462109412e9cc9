/*
 * Inflates the opening camera-angle screen, checks six required views in a fixed order, and binds
 * the layout; onViewCreated then gives the start button a ViewClickHandler built from this
 * fragment and the number 7. binding holds the views only between onCreateView and onDestroyView,
 * so the handler is attached after the binding exists and the reference is dropped when the view
 * goes.
 */
package com.teltavio.lollipop.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import app.listeners.ViewClickHandler
import com.teltavio.lollipop.databinding.FragmentCameraAngleStartBinding

class CameraAngleStartFragment : Fragment() {

    /**
     * Keyed by Int with View values; cleared along with binding in onDestroyView.
     */
    private val cache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Set by onCreateView and nulled in onDestroyView; onViewCreated dereferences it with !!,
     * which relies on onCreateView having returned normally.
     */
    private var binding: FragmentCameraAngleStartBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the container only provides layout parameters and the fragment
        // manager attaches the returned view.
        val view = inflater.inflate(
            R.layout.fragment_camera_angle_start,
            container,
            false
        )
        // Each branch checks one view and throws NullPointerException naming it; the first missing
        // one in the order startCameraAngleButton, guideline23, image, sTitle, sTitle2, title3
        // ends the method, so a layout lacking both image and title3 reports only image.
        val startCameraAngleButton: Button? = view.findViewById(R.id.startCameraAngleButton)
        if (startCameraAngleButton == null) {
            throw NullPointerException(
                "Missing required view with ID: " +
                    view.resources.getResourceName(R.id.startCameraAngleButton)
            )
        } else {
            val guideline23: Guideline? = view.findViewById(R.id.guideline23)
            if (guideline23 == null) {
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(R.id.guideline23)
                )
            } else {
                val image: ImageView? = view.findViewById(R.id.image)
                if (image == null) {
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(R.id.image)
                    )
                } else {
                    val sTitle: TextView? = view.findViewById(R.id.sTitle)
                    if (sTitle == null) {
                        throw NullPointerException(
                            "Missing required view with ID: " + view.resources.getResourceName(R.id.sTitle)
                        )
                    } else {
                        val sTitle2: TextView? = view.findViewById(R.id.sTitle2)
                        if (sTitle2 == null) {
                            throw NullPointerException(
                                "Missing required view with ID: " + view.resources.getResourceName(R.id.sTitle2)
                            )
                        } else {
                            val title3: TextView? = view.findViewById(R.id.title3)
                            if (title3 != null) {
                                // Reached only when all six lookups return a view.
                                binding = FragmentCameraAngleStartBinding.bind(view)
                                return binding!!.root
                            } else {
                                throw NullPointerException(
                                    "Missing required view with ID: " +
                                        view.resources.getResourceName(R.id.title3)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views so the fragment does not hold them past the view lifecycle; a later
        // onCreateView binds afresh.
        binding = null
        cache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is set on each view creation, since a recreated view starts without it.
        binding!!.startCameraAngleButton.setOnClickListener(ViewClickHandler(this, 7))
    }

    companion object {
        const val ZERO = 0
    }
}
