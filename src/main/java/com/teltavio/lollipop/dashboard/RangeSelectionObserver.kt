/*
 * Handles a new range length in milliseconds. Like a date change, it refreshes the view model's
 * range, calls b on the fragment's LoaderManager with id 0, and updates the date text and the
 * day-button dimming. It then marks which of the one, three or seven day buttons matches the new
 * length.
 */
package com.teltavio.lollipop.dashboard

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import com.teltavio.lollipop.R

internal class RangeSelectionObserver(private val viewModel: SensorViewModel,
                                      private val fragment: SensorFragment) : Observer<Long> {
    /**
     * obj is used only for the three selection states at the end; the date and button bounds come
     * from the view model after refreshRange.
     */
    override fun onChanged(obj: Long?) {
        viewModel.refreshRange()

        LoaderManager.getInstance(fragment).b(0, null, fragment)

        (fragment.findCachedViewById(R.id.text_date) as TextView?)?.apply {
            text = viewModel.formatDate()
        }
        (fragment.findCachedViewById(R.id.button_next_day) as ImageView).apply {
            alpha = if (viewModel.endTime() < viewModel.latestAllowed()) 1f else 0.38F
        }
        (fragment.findCachedViewById(R.id.button_previous_day) as ImageView).apply {
            alpha = if (viewModel.startTime() <= viewModel.earliestAllowed()) 0.38F else 1f
        }
        (fragment.findCachedViewById(R.id.button_one_day) as TextView).apply {
            // A button is selected only on an exact match: 1 day is 24 × 3,600,000 = 86,400,000
            // ms, 3 days is 259,200,000 and 7 days is 604,800,000. A null or any other length
            // clears all three.
            isSelected = (obj != null && obj == 86400000L)
        }
        (fragment.findCachedViewById(R.id.button_three_days) as TextView).apply {
            isSelected = (obj != null && obj == 259200000L)
        }
        (fragment.findCachedViewById(R.id.button_seven_days) as TextView).apply {
            isSelected = (obj != null && obj == 604800000L)
        }
    }
}
