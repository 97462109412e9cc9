/*
 * Wraps a Slider with a title and configures its unit, length, start, value, colors and bottom
 * text from the SettingSliderView styleable. Value changes from the slider arrive in
 * onValueChanged and are passed to one optional listener, which setOnChangeListener replaces.
 * getValue reads straight from the slider, so this view holds no copy of the value to keep in
 * sync.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R
import androidx.core.content.ContextCompat

class SettingSliderView : LinearLayout, Slider.OnChangeListener {

    interface OnChangeListener {
        fun onValueChanged()
    }

    lateinit var slider: Slider
    private var listener: OnChangeListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL
        inflate(context, R.layout.setting_slider_view, this)
        val title = findViewById<TextView>(R.id.tv_camera_name)

        slider = findViewById(R.id.sliderview_setting)

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.SettingSliderView)
            // getString returns null when the attribute is missing, which leaves the title empty.
            title.text = a.getString(3)
            a.getString(8)?.let {
                slider.setUnit(it)
            }
            // When the attributes are missing, the defaults are length 0, start 100 and value 50.
            slider.setLength(a.getInteger(4, 0))
            slider.setStartValue(a.getInteger(6, 100))
            slider.setValue(a.getInt(1, 50), false)
            // Both colors fall back to app color resources when their attributes are not set.
            slider.setPrimaryColor(a.getColor(5,
                    ContextCompat.getColor(slider.context, R.color.setting_slider_view)))
            slider.setTrackColor(a.getColor(7,
                    ContextCompat.getColor(slider.context, R.color.setting_slider_view_2)))
            slider.setBottomText(a.getString(2))
            a.recycle()
        }
        // Attached after the starting values, with or without attributes.
        slider.setOnChangeListener(this)
    }

    override fun onValueChanged() {
        listener?.onValueChanged()
    }

    fun setOnChangeListener(listener: OnChangeListener?) {
        this.listener = listener
    }

    fun getOnChangeListener(): OnChangeListener? = listener

    fun getValue() = slider.getValue()
}
