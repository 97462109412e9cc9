/*
 * Handles each new date value without reading it. It refreshes the view model's range, then calls
 * b on the fragment's LoaderManager with id 0. After that it updates the date text and the dimming
 * of the day buttons from the view model's bounds.
 */
package com.teltavio.lollipop.dashboard

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import com.teltavio.lollipop.R

internal class DateChangeObserver(private val viewModel: SensorViewModel,
                                  private val fragment: SensorFragment) : Observer<Long> {
    override fun onChanged(obj: Long?) {
        // Runs before the reads below, so formatDate, endTime and startTime are read only after
        // the refresh.
        viewModel.refreshRange()

        LoaderManager.getInstance(fragment).b(0, null, fragment)

        (fragment.findCachedViewById(R.id.text_date) as TextView?)?.apply {
            text = viewModel.formatDate()
        }
        (fragment.findCachedViewById(R.id.button_next_day) as ImageView).apply {
            // An end equal to latestAllowed already dims the button to 0.38; only a strictly
            // earlier end keeps it opaque.
            alpha = if (viewModel.endTime() < viewModel.latestAllowed()) 1f else 0.38F
        }
        (fragment.findCachedViewById(R.id.button_previous_day) as ImageView).apply {
            alpha = if (viewModel.startTime() <= viewModel.earliestAllowed()) 0.38F else 1f
        }
    }
}
