/*
 * Builds a settings row with an icon, a title, an optional summary and a switch, and acts as the
 * switch's own checked-change listener. When attributes are present they set each of these once;
 * after that, the setters and the summary property adjust them, and the summary view is shown only
 * while it holds text. The switch carries this row's id in its tag. onCheckedChanged passes that
 * id and the new state to the OnItemCheckedListener, but only for user presses.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.OnItemCheckedListener
import com.teltavio.lollipop.R
import androidx.core.content.ContextCompat

class SettingItemSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), CompoundButton.OnCheckedChangeListener {

    private val iconView: ImageView
    private val titleView: TextView
    private val summaryView: TextView
    private val switchView: SwitchCompat
    private var settingItemListener: OnItemCheckedListener? = null

    init {
        View.inflate(context, R.layout.setting_item_switch_view, this)
        iconView = findViewById(R.id.imageview_setting_icon)
        titleView = findViewById(R.id.textview_setting_title)
        summaryView = findViewById(R.id.textview_setting_summary)
        switchView = findViewById(R.id.switchcompat_setting_item)
        // Captures the row's id at construction; onCheckedChanged later casts this tag back to
        // Int.
        switchView.tag = id
        // Hidden until a summary is given.
        summaryView.visibility = View.GONE
        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemSwitchView
            ) // TypedArray

            val iconId = a.getResourceId(1, 0)
            if (iconId != 0) setIcon(iconId)
            val b = a.getBoolean(4, true)
            // Applied after setIcon, so this flag overrides the visibility setIcon chose.
            iconView.visibility = if (b) View.VISIBLE else View.GONE

            a.getString(3)?.let {
                setTitle(it)
            }

            summaryView.text = a.getString(2)
            summaryView.visibility = if (summaryView.text.isNullOrEmpty()) View.GONE else View.VISIBLE

            val c = a.getBoolean(5, false)
            // The switch is hidden unless the attribute asks for it; a row without attributes
            // keeps the layout's visibility.
            switchView.visibility = if (c) View.VISIBLE else View.GONE

            // Set before the listener is attached at the end of init, so the initial state is
            // never reported.
            switchView.isChecked = a.getBoolean(0, false)

            // Tinting is on by default; when the flag is false the icon keeps its own colours.
            val isColorful = a.getBoolean(6, true)

            if (isColorful)
                iconView.setColorFilter(
                    ContextCompat.getColor(
                        context,
                        R.color.setting_item_normal_view_2
                    )
                )
            a.recycle()
        }
        switchView.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        button ?: return
        // isPressed filters out setChecked and other changes made in code, so only user toggles
        // reach the listener.
        if (button.isPressed) {
            settingItemListener?.onItemChecked(button.tag as Int, isChecked)
        }
    }

    fun setIcon(itemIcon: Int) {
        if (itemIcon > 0) {
            iconView.setImageResource(itemIcon)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    var summary: String?
        get() = summaryView.text?.toString()
        set(newSummary) {
            summaryView.text = newSummary
            summaryView.visibility = if (newSummary.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    /**
     * Reads the switch's current state rather than a cached value.
     */
    val checkedResult: Boolean get() = switchView.isChecked

    fun setChecked(isChecked: Boolean) {
        switchView.isChecked = isChecked
    }

    fun setSettingItemListener(settingItemListener: OnItemCheckedListener) {
        this.settingItemListener = settingItemListener
    }

    fun setSwitchBtnEnabled(enabled: Boolean) {
        switchView.isEnabled = enabled
    }

}
