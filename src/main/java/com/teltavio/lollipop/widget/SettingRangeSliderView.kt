/*
 * Wraps a RangeSlider with a title and sets up its bounds, unit and starting range from the
 * SettingRangeSliderView styleable. The slider is given a start value and a length rather than a
 * maximum, so the constructor converts the max attribute into a length. Changes reported by the
 * slider through onRangeChanged reach one optional OnValueChangeListener. Callers read the two
 * ends back as whole numbers.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingRangeSliderView : LinearLayout, RangeSlider.OnRangeChangeListener {
    private lateinit var title: TextView
    lateinit var slider: RangeSlider

    interface OnValueChangeListener {
        fun onValueChanged()
    }

    private var listener: OnValueChangeListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        inflate(context, R.layout.setting_range_slider_view, this)

        title = findViewById<View>(R.id.tv_camera_name) as TextView
        slider = findViewById<View>(R.id.rangeslider_setting) as RangeSlider

        attrs?.let {
            val a = context.obtainStyledAttributes(it,
                    R.styleable.SettingRangeSliderView)

            a.getString(0)?.let {
                setTitle(it)
            }

            setUnit(a.getString(5))

            val min = a.getFloat(4, 0F)
            // For example, min 10 and max 60 give startValue 10 and length 50. With both
            // attributes missing, 0 and 100 give length 100.
            val max = a.getFloat(1, 100F) - min
            slider.startValue = min
            slider.length = max
            slider.invalidate()
            // The selected range defaults to 20 to 80 and is applied without animation.
            val fixedStart = a.getFloat(3, 20F)
            val fixedEnd = a.getFloat(2, 80F)
            setRange(fixedStart, fixedEnd, false)
            a.recycle()
        }

        // Registered last, after the constructor has already set the starting range.
        slider.onChangeListener = this
    }

    override fun onRangeChanged() {
        listener?.onValueChanged()
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setUnit(unit: String?) {
        // A null or empty unit leaves the current unit as it is. Past this check the value is
        // non-null.
        if (!TextUtils.isEmpty(unit)) {
            slider.unit = unit!!
        }
    }

    fun setRange(min: Float, max: Float, animate: Boolean) {
        slider.setRangeValues(min, max, animate)
    }

    /**
     * toInt drops the fraction toward zero, so 20.7 reads as 20. getMaxValue rounds the same way.
     */
    fun getMinValue(): Int {
        return slider.minValue.toInt()
    }

    fun getMaxValue(): Int {
        return slider.maxValue.toInt()
    }

    fun getListener(): OnValueChangeListener? = listener

    fun setListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }
}
