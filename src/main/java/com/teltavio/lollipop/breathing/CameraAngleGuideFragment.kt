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
import app.databinding.CameraGuideBinding
import com.teltavio.lollipop.R
import com.google.android.play.core.appupdate.d_2
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator

class CameraAngleGuideFragment : Fragment() {

    companion object {
        const val NONE = 0

    }

    private val viewCache: LinkedHashMap<Any, Any> = LinkedHashMap<Any,Any>()
    private var binding: CameraGuideBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // All nine views are required; the first one whose lookup returns null ends in the throw
        // below.
        val view = inflater.inflate(2131558573, container, false)
        // Id of the child view currently looked up, reported if it is missing
        var missingId = 2131362888
        val indicator = d_2.B(view, 2131362888) as WormDotsIndicator?
        if (indicator != null) {
            missingId = 2131364022
            val linkText = d_2.B(view, 2131364022) as TextView?
            if (linkText != null) {
                missingId = 2131364028
                val firstText = d_2.B(view, 2131364028) as TextView?
                if (firstText != null) {
                    missingId = 2131364029
                    val secondText = d_2.B(view, 2131364029) as TextView?
                    if (secondText != null) {
                        missingId = 2131364030
                        val thirdText = d_2.B(view, 2131364030) as TextView?
                        if (thirdText != null) {
                            missingId = 2131364034
                            val fourthText = d_2.B(view, 2131364034) as TextView?
                            if (fourthText != null) {
                                missingId = 2131364035
                                val fifthText = d_2.B(view, 2131364035) as TextView?
                                if (fifthText != null) {
                                    missingId = 2131364036
                                    val sixthText = d_2.B(view, 2131364036) as TextView?
                                    if (sixthText != null) {
                                        missingId = 2131364132
                                        val pager = d_2.B(view, 2131364132) as ViewPager2?
                                        if (pager != null) {
                                            // Every lookup above returned non-null, so all fields
                                            // passed in are present.
                                            val binding = CameraGuideBinding(
                                                view as ConstraintLayout, indicator, linkText, firstText,
                                                secondText, thirdText, fourthText, fifthText, sixthText, pager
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
        // missingId holds the id of the lookup that returned null.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so the views are not held after the view is destroyed; onViewCreated relies on
        // the next onCreateView setting it again.
        binding = null

        viewCache.clear()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The adapter is set before the indicator is attached, because the indicator reads the
        // pager's adapter when attached.
        binding!!.viewPager.adapter = GuidePagerAdapter(requireActivity())
        binding!!.dotsIndicator.setViewPager2(binding!!.viewPager)
        binding!!.viewPager.c(CameraAngleGuidePageListener(this))
        val text = getString(R.string.text_allow_access_camera).toString()
        val spannableString = SpannableString(text)
        // The underline covers the whole string, from 0 to its length, with no span flags.
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0);
        binding!!.linkText.text = spannableString
        binding!!.linkText.setOnClickListener {
            // A null cameraId makes the activity store an empty string, and the subscription flag
            // is false.
            CameraAngleActivity.createIntent(requireContext(), null, false).let{
                requireActivity().startActivity(it)
            }
        }
    }

}
