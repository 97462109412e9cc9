/*
 * Presents a paged camera-angle guide with a dot indicator, plus an underlined link that opens
 * CameraAngleActivity. onCreateView checks that the indicator, the texts and the pager exist
 * before binding, and throws with the first missing id. onViewCreated attaches the adapter, the
 * indicator and the page listener, then styles the link and sets its click. onDestroyView releases
 * the binding.
 */
package com.teltavio.lollipop.breathing

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.breathing.CameraAngleGuidePageListener
import app.breathing.GuidePagerAdapter
import com.teltavio.lollipop.databinding.CameraAngleGuideFragmentBinding
import com.teltavio.lollipop.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class CameraAngleGuideFragment : Fragment() {

    companion object {
        const val NONE = 0

    }

    private val viewCache: LinkedHashMap<Any, Any> = LinkedHashMap<Any,Any>()
    /**
     * Public and nullable, set only while the view exists; CameraAngleGuidePageListener is given
     * this fragment, so it can reach the binding.
     */
    var binding: CameraAngleGuideFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.camera_angle_guide_fragment, container, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = R.id.indicator
        val indicator = view.findViewById<WormDotsIndicator>(R.id.indicator)
        if (indicator != null) {
            missingId = R.id.tv_got_it
            val linkText = view.findViewById<TextView>(R.id.tv_got_it)
            if (linkText != null) {
                missingId = R.id.tv_instruction_1
                val firstText = view.findViewById<TextView>(R.id.tv_instruction_1)
                if (firstText != null) {
                    missingId = R.id.tv_instruction_2
                    val secondText = view.findViewById<TextView>(R.id.tv_instruction_2)
                    if (secondText != null) {
                        missingId = R.id.tv_instruction_3
                        val thirdText = view.findViewById<TextView>(R.id.tv_instruction_3)
                        if (thirdText != null) {
                            missingId = R.id.tv_instruction_number_1
                            val fourthText = view.findViewById<TextView>(R.id.tv_instruction_number_1)
                            if (fourthText != null) {
                                missingId = R.id.tv_instruction_number_2
                                val fifthText = view.findViewById<TextView>(R.id.tv_instruction_number_2)
                                if (fifthText != null) {
                                    missingId = R.id.tv_instruction_number_3
                                    val sixthText = view.findViewById<TextView>(R.id.tv_instruction_number_3)
                                    if (sixthText != null) {
                                        missingId = R.id.viewPager
                                        val pager = view.findViewById<ViewPager2>(R.id.viewPager)
                                        if (pager != null) {
                                            // Bound only once every required view has been found.
                                            val binding = CameraAngleGuideFragmentBinding.bind(view)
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
        // Reached when any lookup in the chain returns null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dropped so the fragment holds no views after its view is destroyed.
        binding = null

        viewCache.clear()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The adapter is set before the indicator is attached to the pager, so the indicator can
        // take its pages from the adapter.
        binding!!.viewPager.adapter = GuidePagerAdapter(requireActivity())
        binding!!.indicator.setViewPager2(binding!!.viewPager)
        binding!!.viewPager.registerOnPageChangeCallback(CameraAngleGuidePageListener(this))
        val text = getString(R.string.text_allow_access_camera).toString()
        val spannableString = SpannableString(text)
        // The underline spans the whole string, from 0 to its length.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0);
        binding!!.tvGotIt.text = spannableString
        binding!!.tvGotIt.setOnClickListener {
            // Passes a null camera id and false, so the started activity's cameraId becomes "".
            CameraAngleActivity.createIntent(requireContext(), null, false).let{
                requireActivity().startActivity(it)
            }
        }
    }

}
