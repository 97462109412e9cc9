/*
 * Shows one guide page, an image and tip text taken from a GuideItem, with a help button that
 * starts hidden. setGuideItem must be called before the view is created, because bindViews fills
 * the views only when an item is set. Taps on the button are forwarded to OnHelpClickListener.
 * tryShowHint passes the button to HighlightHelper when the item needs a highlight, and
 * hideHelpButton hides it again. The button's tag lets a shared listener tell it apart.
 */
package com.teltavio.lollipop.audiomode

import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.GuideItem
import com.teltavio.lollipop.utils.HighlightHelper

class AudioModeGuideContentFragment : Fragment(), View.OnClickListener {

    /**
     * With no item, bindViews leaves the layout as inflated and helpButton stays null, so
     * tryShowHint returns false and hideHelpButton does nothing.
     */
    private var guideItem: GuideItem? = null
    private var helpButton: Button? = null
    private var onHelpClickListener: OnHelpClickListener? = null

    interface OnHelpClickListener {
        fun onClick(v: View?)
    }

    fun setOnHelpClickListener(l: OnHelpClickListener) {
        onHelpClickListener = l
    }

    fun setGuideItem(guide: GuideItem) {
        guideItem = guide
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_audio_mode_guide_content, container, false)
        bindViews(view)
        return view
    }

    fun bindViews(view: View) {
        guideItem?.let {
            view.findViewById<ImageView>(R.id.audio_mode_help_image_view).setImageResource(it.imageRes)
            view.findViewById<TextView>(R.id.audio_mode_tip_text_view).text = it.tipText

            helpButton = view.findViewById(R.id.audio_mode_help_btn)

            helpButton?.let {
                it.visibility = View.GONE
                it.setOnClickListener(this)
                // getHelpButtonTag exposes this tag so the listener receiving the view in onClick
                // can recognize the help button.
                it.tag = HELP_BUTTON_TAG
            }
        }
    }

    override fun onClick(v: View?) {
        // Forwards the tapped view unchanged; nothing happens if no listener has been set.
        onHelpClickListener?.onClick(v)
    }

    /**
     * Returns true only when the page is attached, not finishing, bound and needsHighlight()
     * holds, after passing the button to HighlightHelper; otherwise it returns false.
     */
    fun tryShowHint(): Boolean {
        // block the action if current fragment is not showing
        if (activity == null || activity!!.isFinishing) {
            return false
        }

        var isHelpButtonShown = false

        helpButton?.let {
            // The inner it is the guide item, so the button is referred to through helpButton.
            guideItem?.let {
                if (it.needsHighlight()) {
                    isHelpButtonShown = true
                    HighlightHelper.highlight(helpButton!!, activity!!)
                }
            }
        }

        return isHelpButtonShown
    }

    /**
     * Does nothing while detached, while finishing or before binding; otherwise hides a visible
     * button.
     */
    fun hideHelpButton() {
        // block the action if current fragment is not showing
        if (activity == null || activity!!.isFinishing) {
            return
        }

        helpButton?.let {
            if (it.visibility == View.VISIBLE)
                it.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val TAG = "AudioModeGuideContentFragment"

        private val HELP_BUTTON_TAG = 1001

        fun getHelpButtonTag() = HELP_BUTTON_TAG
    }
}// Required empty public constructor
