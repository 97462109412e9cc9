/*
 * Shows the inbox held by the activity-scoped InboxViewModel as a list with pull-to-refresh, an
 * empty-state view and toast messages, all driven by the view model's LiveData. A refresh is asked
 * for on each start, on a pull gesture, or when a local "received_push_others" broadcast arrives,
 * and the observers then feed the new list to the adapter. Tapping an item with a non-empty link
 * opens it in a Custom Tab and logs a promotion-selection event. The receiver is registered in
 * onStart and removed in onStop, and items are marked read on pause.
 */
package com.teltavio.lollipop.inbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.inbox.InboxAdapter
import app.inbox.InboxViewModel
import app.inbox.updateAllInboxAsRead

import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Inbox
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.launch

class NotificationFragment : Fragment(R.layout.fragment_notification) {

   companion object {
   }
   
    /**
     * Scoped to the host activity, so other fragments of that activity share this instance and its
     * state outlives this fragment's view.
     */
    private val viewModel: InboxViewModel by activityViewModels()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.refreshInbox()
        }
    }
    
    // Sets the adapter, finds the RecyclerView in the layout, and then binds the Adapter to it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val adapter = InboxAdapter {
            // Each item view's tag must hold its Inbox; any other tag makes this cast throw.
            val inbox = it.tag as Inbox
            if (!TextUtils.isEmpty(inbox.link)) {
                val builder = CustomTabsIntent.Builder()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(requireContext(), Uri.parse(inbox.link))
                FirebaseAnalytics.getInstance(requireContext())
                    .logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, Bundle()
                        .apply {
                            putString(FirebaseAnalytics.Param.PROMOTION_ID, inbox.link)
                            // A null title is logged as the literal text "null".
                            putString(FirebaseAnalytics.Param.PROMOTION_NAME, inbox.title ?: "null")
                        })
            }
        }

        view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).run {
            setOnRefreshListener { viewModel.refreshInbox() }
        }

        view.findViewById<RecyclerView>(R.id.recyclerview_inbox)
            .apply { this.adapter = adapter }

        val emptyStatus = view.findViewById<View>(R.id.empty_status)

        val viewModel = viewModel
        // An empty list shows the empty-state view and makes the list INVISIBLE, so it keeps its
        // layout space.
        viewModel.inbox.observe(viewLifecycleOwner, Observer { inboxes ->
            emptyStatus.visibility = if (inboxes.isEmpty()) View.VISIBLE else View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerview_inbox).visibility = if(inboxes.isEmpty()) View.INVISIBLE else View.VISIBLE
            // The callback runs once the new list is committed, so the scroll to the top uses the
            // updated items.
            adapter.submitList(inboxes) {
                view.findViewById<RecyclerView>(R.id.recyclerview_inbox).scrollToPosition(0)
            }
        })

        viewModel.refreshing.observe(viewLifecycleOwner, Observer { refreshing ->
            view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh).run {
                isRefreshing = refreshing
            }
        })

        viewModel.statusText.observe(viewLifecycleOwner) { message ->
            if (!message.isNullOrEmpty()) {
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                // LiveData redelivers its last value to new observers, so clearing it stops the
                // same toast from reappearing when the view is recreated; the empty check then
                // skips the cleared value.
                viewModel.statusText.value = ""
            }
        }

    }

    override fun onPause() {
        super.onPause()

        // viewModelScope keeps this update running after the fragment stops, until the view model
        // is cleared.
        viewModel.viewModelScope.launch {
            viewModel.updateAllInboxAsRead()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()

        viewModel.run {
            refreshInbox()
        }

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver,
            IntentFilter("received_push_others")
        )
    }

    override fun onStop() {
        super.onStop()

        // Pairs with the registration in onStart, so broadcasts trigger refreshes only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }
}
