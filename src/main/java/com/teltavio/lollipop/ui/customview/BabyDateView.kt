/*
 * Shows the calendar distance between a given date and now, split into years, months, weeks and
 * days across four text fields. setDate puts the two dates in order, formats each to text, parses
 * that text back as an offset date-time relabelled with the device's current offset, and takes a
 * Period between the resulting local dates.
 */
package com.teltavio.lollipop.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import java.time.Instant
import java.time.OffsetDateTime
import java.time.Period
import java.time.ZoneId
import java.util.Date
import com.teltavio.lollipop.databinding.BabyDateBinding
import app.util.format

class BabyDateView : ConstraintLayout {
    private val binding = BabyDateBinding.inflate(LayoutInflater.from(context), this)

    fun setDate(babyDate: Date) {
        val now = Date()
        var startDate = now
        var endDate = babyDate

        // Put the earlier of the two dates first so the period is never negative
        if (babyDate.time < now.time) {
            startDate = babyDate
        }

        // Together with the check above, a past babyDate gives start = babyDate and end = now,
        // while a future or equal one keeps start = now and end = babyDate.
        if (babyDate.time < now.time) {
            endDate = now
        }

        val startDateText = startDate.format()
        val endDateText = endDate.format()
        val currentOffset = ZoneId.systemDefault().rules.getOffset(Instant.now())
        // OffsetDateTime.parse accepts only ISO offset date-time text, so format() must produce
        // that or this throws. withOffsetSameLocal keeps the wall-clock fields and only swaps the
        // offset, so the local date is the one written in the formatted text.
        val startDateLocal = OffsetDateTime.parse(startDateText).withOffsetSameLocal(currentOffset)
        val endDateLocal = OffsetDateTime.parse(endDateText).withOffsetSameLocal(currentOffset)
        val between = Period.between(startDateLocal.toLocalDate(), endDateLocal.toLocalDate())
        val years = between.years
        val months = between.months
        // Only the days left over after whole months are split, e.g. a period of 1 year 2 months
        // 17 days shows 1, 2, 2 and 3.
        val weeks = between.days / 7
        val days = between.days % 7

        binding.run {
            yearsText.text = years.toString()
            monthsText.text = months.toString()
            weeksText.text = weeks.toString()
            daysText.text = days.toString()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
