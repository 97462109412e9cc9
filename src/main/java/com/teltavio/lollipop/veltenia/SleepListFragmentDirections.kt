/*
 * Gives the sleep list one navigation action,
 * R.id.action_sleepListFragment_to_sleepReportFragment, that carries a date as a Long argument
 * under the key "date".
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/** The sleep list's navigation actions that carry arguments (what Safe Args generates). */
class SleepListFragmentDirections private constructor() {
    private class ActionSleepListToSleepDetail(private val date: Long) : NavDirections {
        override val actionId: Int = R.id.action_sleepListFragment_to_sleepReportFragment
        /**
         * The Bundle is built anew on each read, so a caller that changes it does not alter later
         * reads.
         */
        override val arguments: Bundle get() = Bundle().apply { putLong("date", date) }
    }

    companion object {
        fun actionSleepListToSleepDetail(date: Long): NavDirections = ActionSleepListToSleepDetail(date)
    }
}
