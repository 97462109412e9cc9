/*
 * Shows the screen for a failed camera-angle check, with retry, learn-more and back actions.
 * onCreate registers IgnoreBackCallback on the activity's back dispatcher, with this fragment as
 * lifecycle owner. onCreateView checks that a fixed list of child views exists before binding,
 * then onViewCreated wires the clicks and the header. onDestroyView drops the binding.
 */
package com.teltavio.lollipop.breathing

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import app.breathing.IgnoreBackCallback
import app.camera.dialog.ActionBarController
import app.listeners.ViewClickHandler
import com.teltavio.lollipop.databinding.CameraAngleFailedFragmentBinding
import com.teltavio.lollipop.databinding.HeaderBinding
import com.teltavio.lollipop.R

class CameraAngleFailedFragment : Fragment() {

    companion object {
        const val NONE = 0
    }

    /**
     * Cleared together with the binding in onDestroyView.
     */
    private val viewCache: LinkedHashMap<Any, Any> = LinkedHashMap<Any,Any>()
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding: CameraAngleFailedFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dispatcher: OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // Tied to this fragment's lifecycle, so the callback only takes part while the fragment is
        // started and is removed when the fragment is destroyed.
        dispatcher.addCallback(this, onBackPressed = IgnoreBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.camera_angle_failed_fragment, container, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = R.id.button_retry
        val button = view.findViewById<Button>(R.id.button_retry)
        if (button != null) {
            missingId = R.id.guideline8
            if (view.findViewById<Guideline>(R.id.guideline8) != null) {
                missingId = R.id.imageView9
                if (view.findViewById<ImageView>(R.id.imageView9) != null) {
                    missingId = R.id.main_action_bar
                    val toolbarView = view.findViewById<View>(R.id.main_action_bar)
                    if (toolbarView != null) {
                        // Binds the included header layout; the full binding later exposes the
                        // same header as mainActionBar.
                        val toolbar = HeaderBinding.bind(toolbarView)
                        missingId = R.id.textView28
                        if (view.findViewById<TextView>(R.id.textView28) != null) {
                            missingId = R.id.textView29
                            if (view.findViewById<TextView>(R.id.textView29) != null) {
                                missingId = R.id.textView30
                                if (view.findViewById<TextView>(R.id.textView30) != null) {
                                    missingId = R.id.textView31
                                    if (view.findViewById<TextView>(R.id.textView31) != null) {
                                        missingId = R.id.textView32
                                        if (view.findViewById<TextView>(R.id.textView32) != null) {
                                            missingId = R.id.textView33
                                            if (view.findViewById<TextView>(R.id.textView33) != null) {
                                                missingId = R.id.textView34
                                                if (view.findViewById<TextView>(R.id.textView34) != null) {
                                                    missingId = R.id.textView35
                                                    if (view.findViewById<TextView>(R.id.textView35) != null) {
                                                        missingId = R.id.tv_learn_more
                                                        val textView = view.findViewById<TextView>(R.id.tv_learn_more)
                                                        if (textView != null) {
                                                            // The whole binding is created only after every
                                                            // lookup has succeeded.
                                                            val binding = CameraAngleFailedFragmentBinding.bind(view)
                                                            this.binding = binding

                                                            return binding.root
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup in the chain returns null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the view hierarchy, since the fragment can outlive its view.
        binding = null

        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Relies on onCreateView having set the binding; between onDestroyView and the next
        // onCreateView this would throw.
        val binding = binding!!

        // The learn-more text opens the learning page; the back icon finishes without a result, and
        // only the button sets RESULT_OK first.
        binding.tvLearnMore.setOnClickListener(ViewClickHandler(this, 6))
        binding.buttonRetry.setOnClickListener {
            // Retry is the only path that sets RESULT_OK; leaving through the back icon keeps the
            // activity's default RESULT_CANCELED.
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }

        ActionBarController(requireContext(), binding.mainActionBar.root).let {
            it.showLeftIcon(R.drawable.ic_back)
            it.setLeftActionClickListener(View.OnClickListener {
                requireActivity().finish()
            })
            // The header is shown with an empty title.
            it.setTitle("")
        }
    }

}
