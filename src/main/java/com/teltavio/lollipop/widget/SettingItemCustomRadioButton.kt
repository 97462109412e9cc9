/*
 * Builds a settings row that pairs a title with a radio button and reports a selection to one
 * OnSettingItemListener. The constructor inflates the row layout, wires two click paths (the row
 * background and the radio itself), and then applies the XML title, corner style and divider
 * attributes. Both paths end in onItemClick, but the row path is skipped while the radio is
 * already checked, so tapping a selected row stays silent. A check is reported only if the
 * listener is set before it happens.
 */
package com.teltavio.lollipop.widget

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.google.android.material.radiobutton.MaterialRadioButton

class SettingItemCustomRadioButton @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : androidx.constraintlayout.widget.ConstraintLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    interface OnSettingItemListener {
        fun onItemClick()
    }

    private val titleView: TextView
    private var itemDivider: View
    private val radioButton: MaterialRadioButton
    /**
     * Anyone can read this, but it is only assigned through setSettingItemListener; while it is
     * null, taps and checks are dropped.
     */
    var settingItemListener: OnSettingItemListener? = null
        private set
    private var layout: ConstraintLayout
    private val roundedCornerHelper: RoundedCornerHelper

    init {
        inflate(context, R.layout.setting_item_custom_radio_button, this)
        layout = this.findViewById(R.id.constraint_layout)
        titleView = this.findViewById(R.id.tv_title)
        itemDivider = this.findViewById(R.id.view_setting_divider)
        radioButton = this.findViewById(R.id.radio_button)
        roundedCornerHelper = RoundedCornerHelper(context, layout)

        layout.setOnClickListener {
            // An already checked row ignores taps, so choosing the current option again sends no
            // second notification.
            if (radioButton.isChecked) return@setOnClickListener
            settingItemListener?.onItemClick()
        }

        // This fires when the radio becomes checked, whether from a tap or from setChecked;
        // unchecking does not notify. A tap on an unchecked row can therefore reach the
        // listener through this path.
        radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) settingItemListener?.onItemClick()
        }

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemRadioButton)
            a.getString(1)?.let { setTitle(it) }
            // When the corner attribute is missing, the helper receives an empty string.
            roundedCornerHelper.setRoundedCorner(a.getString(2)
                ?: "")
            itemDivider.visibility =
                if (a.getBoolean(0, true))
                    View.VISIBLE
                else
                    View.GONE
            a.recycle()
        }

    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setItemDividerVisible(isVisible: Boolean) {
        itemDivider.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * A true call made after setSettingItemListener reaches the listener, so call order decides
     * whether restoring saved state counts as a user selection.
     */
    fun setChecked(isChecked: Boolean) {
        radioButton.isChecked = isChecked
    }

    fun setRoundedCorner(type: String) {
        roundedCornerHelper.setRoundedCorner(type)
    }

    fun setSettingItemListener(listener: OnSettingItemListener) {
        settingItemListener = listener
    }

}
