package app.inbox

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.manager.ParsePrimaryUserManager
import app.util.MiscUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.inbox.EventListFragment
import com.teltavio.lollipop.inbox.NotificationFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dialog.ProgressDialogFragment
import dialog.SnoozeDialogFragment
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class InboxFragment : Fragment(),
    SnoozeDialogFragment.SnoozeListener,
    SharedPreferences.OnSharedPreferenceChangeListener {

    private val viewModel by activityViewModels<InboxViewModel>()

    private var snoozeTimer: Timer? = null

    private val installationService: ParsePrimaryUserManager by inject()

    companion object {
        /** The inbox opened at a page: 0 events, 1 notifications. */
        fun get(page: Int): InboxFragment = InboxFragment().apply {
            arguments = Bundle().apply { putInt("arg_page_index", page) }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_inbox, container, false).apply {
            val viewPager = findViewById<ViewPager2>(R.id.viewpager_inbox).apply {
                adapter = InboxPagerAdapter(this@InboxFragment)
            }

            val tabLayout = findViewById<TabLayout>(R.id.tabs)
            tabLayout.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when(tab.position) {
                        0 -> {
                            viewModel.database.setHasUnreadEvent(false)
                        }
                        1 -> {
                            viewModel.database.setHasUnreadNotification(false)
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) { }
                override fun onTabReselected(tab: TabLayout.Tab?) { }
            })
            TabLayoutMediator(tabLayout, viewPager) { tab, position ->
                when(position) {
                    0 -> {
                        tab.text = context.getString(R.string.tab_title_events)
                    }
                    1 -> {
                        tab.text = context.getString(R.string.tab_title_notifications)
                    }
                }
            }.attach()

            findViewById<SwitchCompat>(R.id.snooze_switch)
                .setOnClickListener { switch ->
                    if ((switch as SwitchCompat).isChecked) {
                        SnoozeDialogFragment().show(childFragmentManager,"tag_snooze_dialog")
                    } else {
                        saveSnooze(0L)
                    }
                }
        }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<ViewPager2>(R.id.viewpager_inbox).apply {
            currentItem = arguments?.getInt("arg_page_index", 0) ?: 0
        }
    }

    override fun onStart() {
        super.onStart()

        fetchSnoozeState()

        // For badge update
        viewModel.database.registerListener(this)
        refreshTabBadges()
    }

    override fun onStop() {
        super.onStop()

        snoozeTimer?.cancel()

        viewModel.database.unregisterListener(this)
    }

    override fun onSnoozeSelected(snoozeTime: Long) {
        saveSnooze(System.currentTimeMillis() + snoozeTime)
    }

    override fun onSnoozeCancelled() {
        (view?.findViewById<TextView>(R.id.snooze_time_text))?.text = null
        (view?.findViewById<SwitchCompat>(R.id.snooze_switch))?.isChecked = false
    }

    private fun saveSnooze(snoozeTime: Long) = viewLifecycleOwner.lifecycleScope.launch {
        if (childFragmentManager.findFragmentByTag("tag_progress_dialog") == null) {
            ProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("arg_msg", null)
                }
            }.show(childFragmentManager,"tag_progress_dialog")
        }

        val updateSucceeded = installationService.updateSnoozeTime(snoozeTime)
        if (!updateSucceeded) {
            dismissProgressDialog()
            context?.let {
                Toast.makeText(it, R.string.cannot_save_snooze, Toast.LENGTH_SHORT).show()
            }
        } else {
            dismissProgressDialog()
            fetchSnoozeState()
        }
    }

    private fun dismissProgressDialog() {
        val dialog = childFragmentManager.findFragmentByTag("tag_progress_dialog") as? ProgressDialogFragment
        dialog?.dismissAllowingStateLoss()
    }

    private fun fetchSnoozeState() = viewLifecycleOwner.lifecycleScope.launch {
        installationService.fetchRemoteInstallation()?.apply {
            val currentTime = System.currentTimeMillis()
            if (snoozeEnd > currentTime) { // Snoozing for now
                val calendar = Calendar.getInstance(Locale.getDefault()).apply {
                    timeInMillis = snoozeEnd
                }
                (view?.findViewById<TextView>(R.id.snooze_time_text))?.text =
                        getString(
                                R.string.snooze_time_display,
                                MiscUtils.formatDate(
                                        calendar.timeInMillis,
                                        "HH:mm",
                                        "default_timezone"))
                (view?.findViewById<SwitchCompat>(R.id.snooze_switch))?.isChecked = true

                snoozeTimer?.cancel()
                snoozeTimer = Timer().also {
                    it.schedule(SnoozeExpiryTask(this@InboxFragment), snoozeEnd - currentTime)
                }
            } else {
                (view?.findViewById<TextView>(R.id.snooze_time_text))?.text = null
                (view?.findViewById<SwitchCompat>(R.id.snooze_switch))?.isChecked = false
                snoozeTimer?.cancel()
            }
        }
    }

    private class SnoozeExpiryTask(private val fragment: InboxFragment): TimerTask() {
        override fun run() {
            fragment.fetchSnoozeState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // SharedPreferences.OnSharedPreferenceChangeListener
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "has_unread_event", "has_unread_notification" -> {
                refreshTabBadges()
            }
        }
    }

    private fun refreshTabBadges() {
        val rootView = view ?: return
        val tabLayout = rootView.findViewById<TabLayout>(R.id.tabs) ?: return
        when (tabLayout.selectedTabPosition) {
            0 -> viewModel.database.setHasUnreadEvent(false)
            1 -> viewModel.database.setHasUnreadNotification(false)
        }

        tabLayout.getTabAt(0)?.also { eventTab ->
            if (viewModel.database.sp.getBoolean("has_unread_event", false)) {
                eventTab.orCreateBadge
            } else {
                eventTab.removeBadge()
            }
        }
        tabLayout.getTabAt(1)?.also { notificationTab ->
            if (viewModel.database.sp.getBoolean("has_unread_notification", false)) {
                notificationTab.orCreateBadge
            } else {
                notificationTab.removeBadge()
            }
        }
    }

}

private class InboxPagerAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> EventListFragment()
            1 -> NotificationFragment()
            else -> throw IllegalArgumentException()
        }
    }
}
