/*
 * Keeps the highlighted segment of SleepPositionView in step with the selected tab. Selecting a
 * tab sets the view's focusedIndex from the tab position and triggers a redraw. Unselect and
 * reselect do nothing, and a null tab is ignored.
 */
package app.breathing.ui

import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.SleepPositionView
import com.google.android.material.tabs.TabLayout

// Listener for the sleep position graphic
class SleepPositionTabListener(private val screen: BreathingViewHolder) : TabLayout.OnTabSelectedListener{
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            // Map the tab position to the view's 1-based focus index
            screen.itemView.findViewById<SleepPositionView>(R.id.sleepPositionView).also { sleepPositionView ->
                sleepPositionView.focusedIndex = when (it.position) {
                    // Tabs 0, 1 and 2 map straight across. Any other position falls back to index
                    // 2, the same as the second tab.
                    0 -> 1
                    1 -> 2
                    2 -> 3
                    else -> 2
                }
                sleepPositionView.invalidate()
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit

    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

}
