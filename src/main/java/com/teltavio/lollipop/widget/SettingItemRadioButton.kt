/*
 * Inflates the radio row layout and wires two input paths: taps on the inner container go to a
 * ClickDispatcher, and the radio button notifies itemListener only when a user press checks it.
 * When styled attributes are present, they set the title, corner type and divider visibility once;
 * the public setters change the same things later.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.diary.ClickDispatcher
import com.teltavio.lollipop.R
import com.google.android.material.radiobutton.MaterialRadioButton

/**
 * Radio row with title, radio button and divider; corner shape is applied to the inner container
 * through RoundedCornerHelper.
 */
class SettingItemRadioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_FLAG
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * May be set directly or through setSettingItemListener; while it is null, checks are not
     * reported.
     */
    var itemListener: ItemListener? = null
    lateinit var container: ConstraintLayout
    private val titleView: TextView
    lateinit var dividerView: View
    private val radioButton: MaterialRadioButton
    val roundedCornerHelper: RoundedCornerHelper

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        View.inflate(context, R.layout.setting_item_radio_button, this)
        container = findViewById(R.id.constraint_layout)
        titleView = findViewById(R.id.tv_title)
        dividerView = findViewById(R.id.view_setting_divider)
        radioButton = findViewById(R.id.radio_button)
        roundedCornerHelper = RoundedCornerHelper(context, container)

        container.setOnClickListener(ClickDispatcher(this, 10))

        // Because isPressed is required, setChecked from code never calls onItemClick, and neither
        // does unchecking; only a user press that turns the button on does.
        radioButton.setOnCheckedChangeListener { button, isChecked -> if (isChecked && button.isPressed) itemListener?.onItemClick() }


        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemRadioButton
            ) // TypedArray
            a.getString(1)?.let { setTitle(it) }
            // A missing corner attribute is passed on as an empty string rather than skipped.
            roundedCornerHelper.setRoundedCorner(a.getString(2) ?: "")
            // The divider is shown by default when the attribute is absent.
            val b = a.getBoolean(0, true)
            dividerView.visibility = if (b) View.VISIBLE else View.GONE
            a.recycle()
        }
    }

    fun setItemDividerVisible(visibility: Boolean) {
        dividerView.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setChecked(isChecked: Boolean) {
        radioButton.isChecked = isChecked
    }

    fun setRoundedCorner(type: String) {
        roundedCornerHelper.setRoundedCorner(type)
    }

    fun setSettingItemListener(settingItemListener: ItemListener) {
        itemListener = settingItemListener
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    interface ItemListener {
        fun onItemClick()
    }
}
