/*
 * Builds a settings row with an optional icon, a title, a two-button toggle group and a divider,
 * configured from styled attributes at construction. Checks in the toggle group go to a
 * SegmentedButtonListener that receives this row, and the row restyles its buttons through
 * styleSelectedButton and styleUnselectedButton. updateButtonStates expects the inflated layout to
 * hold button_celsius and button_fahrenheit. It styles one as selected and the other as
 * unselected, and each selected styling also reports its id to the optional ToggleListener.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.SegmentedButtonListener
import com.teltavio.lollipop.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup

class SettingItemSegmentedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_FLAG
) : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var iconView: ImageView
    lateinit var titleView: TextView
    lateinit var toggleGroup: MaterialButtonToggleGroup
    lateinit var container: ConstraintLayout
    lateinit var dividerView: View
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Null until setSettingToggleListener is called; selections styled before then are not
     * reported.
     */
    private var toggleListener: ToggleListener? = null

    init {
        View.inflate(context, R.layout.setting_item_segmented_button, this)
        iconView = findViewById(R.id.iv_icon)
        titleView = findViewById(R.id.tv_title)
        toggleGroup = findViewById(R.id.toggleGroup)
        container = findViewById(R.id.constraint_layout)
        dividerView = findViewById(R.id.view_setting_divider)
        // Kept local, so the corner shape can come from attributes at construction but cannot be
        // changed afterwards.
        val roundedCornerHelper = RoundedCornerHelper(context, container)

        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemSegmentedButton
            ) // TypedArray

            roundedCornerHelper.setRoundedCorner(a.getString(3) ?: "")

            val iconId = a.getResourceId(1, 0)
            if (iconId != 0) setIcon(iconId)

            // Applied after setIcon, so this flag wins: an icon resource with the flag set to
            // false stays hidden.
            val shouldShow = a.getBoolean(4, true)
            iconView.visibility = if (shouldShow) View.VISIBLE else View.GONE

            val title = a.getText(2)
            setTitle(title?.toString() ?: "")

            val b = a.getBoolean(0, true)
            dividerView.visibility = if (b) View.VISIBLE else View.GONE
            a.recycle()
        }
        // Registered outside the attrs block, so rows built in code also react to toggle-group
        // checks.
        setButtonCheckedListener(context)
    }

    private fun setIcon(itemIcon: Int) {
        // Non-positive ids hide the icon instead of loading a resource.
        if (itemIcon > 0) {
            iconView.setImageResource(itemIcon)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    private fun setButtonCheckedListener(context: Context) {
        toggleGroup.addOnButtonCheckedListener(
            SegmentedButtonListener(
                this,
                context
            )
        )
    }

    private fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * The id must belong to a MaterialButton inside this row's layout. Setting icon resource 0
     * removes the check mark that the selected style adds.
     */
    fun styleUnselectedButton(context: Context, unselectedButtonId: Int) {
        findViewById<MaterialButton>(unselectedButtonId).apply {
            setBackgroundColor(context.getColor(R.color.setting_item_segmented_button_2))
            setTextColor(context.getColor(R.color.crop_image_contract))
            setIconResource(0)
        }
    }
    fun styleSelectedButton(context: Context, selectedButtonId: Int) {
        findViewById<MaterialButton>(selectedButtonId).apply {
            setBackgroundColor(context.getColor(R.color.crop_image_contract))
            setTextColor(context.getColor(R.color.setting_item_segmented_button))
            setIconResource(R.drawable.check_24px)
        }
        // Fires on every call, so a restyle done by updateButtonStates is reported like any other.
        toggleListener?.onButtonToggled(selectedButtonId)
    }

    /**
     * Example: passing true styles button_celsius as selected with the check icon, styles
     * button_fahrenheit as unselected without an icon, and reports button_celsius to the
     * ToggleListener. Passing false does the reverse.
     */
    fun updateButtonStates(isLeftButtonChecked: Boolean) {
        val context = context
        if (isLeftButtonChecked) {
            val selectedButtonId = R.id.button_celsius
            val unselectedButtonId = R.id.button_fahrenheit

            styleSelectedButton(context, selectedButtonId)
            styleUnselectedButton(context, unselectedButtonId)
        } else {
            val selectedButtonId = R.id.button_fahrenheit
            val unselectedButtonId = R.id.button_celsius

            styleSelectedButton(context, selectedButtonId)
            styleUnselectedButton(context, unselectedButtonId)
        }
    }

    fun setSettingToggleListener(toggleListener: ToggleListener) {
        this.toggleListener = toggleListener
    }

    interface ToggleListener {
        fun onButtonToggled(checkedId: Int)
    }

}
