/*
 * Labels a row of hour slots. It gathers the TextViews found directly inside each ConstraintLayout
 * child and writes consecutive hourly times into them, starting from a given millisecond
 * timestamp. TextViews placed directly in this layout, or nested deeper than one level, get no
 * label.
 */
package com.teltavio.lollipop.videosummary.cvr

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import java.text.DateFormat

class TimeLinearLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    /**
     * The list is ordered by outer child index and then by inner index, and that order decides
     * which label receives which hour.
     */
    private fun getTimeTextViewList(): List<TextView> {
        val timeTextViews = mutableListOf<TextView>()
        var i = 0
        while (i < childCount) {
            val view = getChildAt(i)
            if (view is ConstraintLayout) {
                // collect the TextViews inside each ConstraintLayout child
                with (view) {
                    var j = 0
                    while (j < childCount) {
                        getChildAt(j).apply {
                            if (this is TextView) timeTextViews.add(this)
                        }
                        j++
                    }
                }
            }
            i++
        }
        return timeTextViews
    }

    /**
     * Each label is one hour after the previous one, in the short time style of the default locale
     * and time zone. For example, 9:00 gives 9:00, 10:00 and 11:00 across three labels.
     */
    fun setTimeToEachTextView(startTime: Long) {
        var time = startTime
        val dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
        val oneHour = 60 * 60 * 1000L
        getTimeTextViewList().forEach {
            it.text = dateFormat.format(time)
            time += oneHour
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
