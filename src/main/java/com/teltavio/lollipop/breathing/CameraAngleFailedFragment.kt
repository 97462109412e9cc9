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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import app.breathing.IgnoreBackCallback
import app.camera.dialog.ActionBarController
import app.databinding.BaseCarePlanPresenter
import app.databinding.CameraDataStore
import com.teltavio.lollipop.R
import com.bumptech.glide.f_2
import com.google.android.play.core.appupdate.d_2

class CameraAngleFailedFragment : Fragment() {

    companion object {
        const val NONE = 0
    }

    private val viewCache: LinkedHashMap<Any, Any> = LinkedHashMap<Any,Any>()
    private var binding: CameraDataStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val dispatcher: OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher
        // Runs in onCreate, before any view exists, with this fragment passed alongside the
        // dispatcher.
        f_2.n(dispatcher, this, IgnoreBackCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(2131558572, container, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = 2131362108
        val button = d_2.B(view, 2131362108) as Button?
        if (button != null) {
            missingId = 2131362701
            // The guideline, image and the eight text views checked below are only required to
            // exist; the binding keeps just the button, toolbar and final text view.
            if (d_2.B(view, 2131362701) as Guideline? != null) {
                missingId = 2131362770
                if (d_2.B(view, 2131362770) as ImageView? != null) {
                    missingId = 2131363156
                    val toolbarView = d_2.B(view, 2131363156)
                    if (toolbarView != null) {
                        // The toolbar binding is built as soon as its root is found, before the
                        // remaining checks; a later null still ends in the throw.
                        val toolbar = BaseCarePlanPresenter.bind(toolbarView)
                        missingId = 2131363747
                        if (d_2.B(view, 2131363747) as TextView? != null) {
                            missingId = 2131363748
                            if (d_2.B(view, 2131363748) as TextView? != null) {
                                missingId = 2131363750
                                if (d_2.B(view, 2131363750) as TextView? != null) {
                                    missingId = 2131363751
                                    if (d_2.B(view, 2131363751) as TextView? != null) {
                                        missingId = 2131363752
                                        if (d_2.B(view, 2131363752) as TextView? != null) {
                                            missingId = 2131363753
                                            if (d_2.B(view, 2131363753) as TextView? != null) {
                                                missingId = 2131363754
                                                if (d_2.B(view, 2131363754) as TextView? != null) {
                                                    missingId = 2131363755
                                                    if (d_2.B(view, 2131363755) as TextView? != null) {
                                                        missingId = 2131364037
                                                        val textView = d_2.B(view, 2131364037) as TextView?
                                                        if (textView != null) {
                                                            // Built only when every lookup above returned
                                                            // non-null; otherwise missingId holds the first
                                                            // missing id.
                                                            val binding = CameraDataStore(
                                                                view as ConstraintLayout, button, toolbar, textView
                                                            )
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
        // Any null lookup falls through to here, so onCreateView either returns a complete binding
        // or throws.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropped here so the fragment holds no views between onDestroyView and the next
        // onCreateView.
        binding = null

        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Safe to unwrap only because onCreateView either set binding or threw before this runs.
        val binding = binding!!

        // This text view and the back icon finish without a result; only the button sets RESULT_OK
        // first.
        binding.textView.setOnClickListener {
            requireActivity().finish()
        }
        binding.button.setOnClickListener {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }

        ActionBarController(requireContext(), binding.toolbar.root).let {
            it.showLeftIcon(R.drawable.ic_back)
            it.setLeftActionClickListener(View.OnClickListener {
                requireActivity().finish()
            })
            // The toolbar shows no title text, only the back icon.
            it.setTitle("")
        }
    }

}
