/*
 * Inflates the switch row layout, stamps the switch with this row's id as its tag, and applies
 * title, corner and divider attributes when they are given. Checked changes go to a
 * CheckedChangeHandler built with this row. settingItemListener can be read from outside but is
 * written only through setSettingItemListener.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.CheckedChangeHandler
import app.ui.OnItemCheckedListener
import com.teltavio.lollipop.R

/**
 * Switch row with title, divider and corner shape set through RoundedCornerHelper.
 */
class SettingItemSwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_FLAG
) : ConstraintLayout(context, attrs, defStyle) {
    private val titleView: TextView
    val switchView: SwitchCompat
    lateinit var dividerView: View
    /**
     * Has a public getter and a private setter, so setSettingItemListener is the only way to
     * change it; null is accepted.
     */
    var settingItemListener: OnItemCheckedListener? = null
        private set
    lateinit var container: ConstraintLayout
    val roundedCornerHelper: RoundedCornerHelper

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        View.inflate(context, R.layout.setting_item_switch_button, this)

        container = findViewById(R.id.constraint_layout)
        titleView = findViewById(R.id.tv_title)
        dividerView = findViewById(R.id.view_setting_divider)
        switchView = findViewById(R.id.switch_view)
        // Captured once. The View constructor has already read any android:id from attrs, and a
        // row built in code without an id gets View.NO_ID. A later setId does not update the tag.
        val tagId = getId()
        switchView.tag = tagId

        roundedCornerHelper = RoundedCornerHelper(context, container)

        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemSwitchButton
            ) // TypedArray

            val title = a.getString(2)
            title?.let { setTitle(it) }

            a.getString(4)

            /** roundedCorner **/
            val rID = a.getString(3) ?: ""
            roundedCornerHelper.setRoundedCorner(rID)
            // The divider defaults to visible when the attribute is absent.
            val b = a.getBoolean(1, true)
            dividerView.visibility = if (b) View.VISIBLE else View.GONE
            a.recycle()
        }
        // Attached with or without XML attributes, so a row built in code reports too.
        switchView.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))
    }

    fun setDividerVisible(visibility: Boolean) {
        dividerView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    /**
     * Changes the switch directly, so its checked-change listener runs for this call too whenever
     * the state actually changes.
     */
    fun setChecked(isChecked: Boolean) {
        switchView.isChecked = isChecked
    }

    fun setRoundedCorner(type: String) {
        roundedCornerHelper.setRoundedCorner(type)
    }

    fun setSettingItemListener(settingItemListener: OnItemCheckedListener?) {
        this.settingItemListener = settingItemListener
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
}
