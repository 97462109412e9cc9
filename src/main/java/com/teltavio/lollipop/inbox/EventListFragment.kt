/*
 * Shows the inbox events from an activity-scoped InboxViewModel in a RecyclerView and switches
 * between a browse mode and a multi-select delete mode, both driven by viewModel.deleteInProgress.
 * In browse mode a tap marks the event read, then opens its video or toasts a status message; a
 * long press selects the event and enters select mode. From onStart to onStop it listens for
 * preference changes, live query reconnections and a local push broadcast, and each one refreshes
 * events, reapplies filters or refreshes cameras. onViewCreated wires the buttons, swipe refresh,
 * scroll-to-top control and the LiveData observers that keep the views in step with the view
 * model.
 */
package com.teltavio.lollipop.inbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.inbox.EventListAdapter
import app.inbox.EventMenuItemClickListener
import app.inbox.EventViewHolder
import app.inbox.InboxViewModel
import app.inbox.markEventAsRead
import app.inbox.refreshAllCameras
import app.media.AppUtils
import app.socket.LiveQueryClient
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Event
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import app.inbox.InboxFilterClickListener
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickDispatcher
import kotlinx.coroutines.launch

class EventListFragment : Fragment(R.layout.fragment_event_list),
    SharedPreferences.OnSharedPreferenceChangeListener, LiveQueryClient.ConnectionListener,
    EventViewHolder.EventItemListener {

    /**
     * Scoped to the hosting activity, so events, selection flags and delete mode outlive this
     * fragment's view.
     */
    val viewModel by activityViewModels<InboxViewModel>()

    /**
     * Built on first access and kept for the fragment's lifetime, so a recreated view reattaches
     * the same adapter.
     */
    private val adapter by lazy {
        EventListAdapter(viewModel, this)
    }

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment reaches the created state.
     */
    val activityLauncher = registerForActivityResult(RequestPermission()) { granted ->
        // The storage permission asked for before saving an event video; the save is tapped again.
    }

    /**
     * Any local broadcast matching the filter registered in onStart reloads the events; the
     * intent's contents are ignored.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.refreshEvents()
        }
    }

    /**
     * Starts disabled; the deleteInProgress observer enables it only in select mode, so Back
     * leaves select mode instead of leaving the screen.
     */
    inner class BackPressCallback : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            viewModel.deleteInProgress.value = false
        }
    }

    private val backPressCallback = BackPressCallback()

    override fun onEventClick(event: Event) {
        if (event == null ) {
            return
        }

        // In select mode a tap toggles the event; deselecting the last selected event leaves
        // select mode, and that observer then clears flags and redraws.
        if (viewModel.deleteInProgress.value == true) {
            event.isSelected = !event.isSelected
            val selectedEvents = viewModel.getSelectedEvents()
            if (selectedEvents.isEmpty()) {
                viewModel.deleteInProgress.value = false
            }
            // The selection flag is changed on the event object in place, so the list must be
            // redrawn explicitly.
            adapter.notifyDataSetChanged()
        } else {
            // not in select mode, play event video if any
            viewModel.viewModelScope.launch(viewModel.exceptionHandler) {
                viewModel.markEventAsRead(event)
            }

            if (event.videoUrl.isNullOrEmpty()) {
                context?.let {
                    Toast.makeText(
                        it,
                        getEventStatusMessage(event),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                startActivity(
                    EventVideoActivity.createIntent(
                        requireContext(),
                        event.objectId
                    )
                )
            }
        }
    }

    /**
     * Returns false, leaving the long press unconsumed, when already selecting; otherwise it
     * selects the pressed event and enters select mode, whose observer redraws the list.
     */
    override fun onEventLongClick(event: Event): Boolean {
        if (event == null || viewModel.deleteInProgress.value == true) {
            return false
        }

        event.isSelected = true
        viewModel.deleteInProgress.value = true

        return true
    }

    override fun onConnectionChanged() {
        viewModel.viewModelScope.launch {
            viewModel.refreshAllCameras()
        }
    }

    /**
     * Flag 0 means still uploading unless the event is older than 10 minutes (600000 ms); for
     * example, an event 11 minutes old gives 660000 ms and shows the upload-failed text. Flags 1
     * and 2 have their own messages, and any other value also reports failure.
     */
    fun getEventStatusMessage(event: Event): String {
        return when (event.uploadFlag) {
            0 -> {
                if (System.currentTimeMillis() - event.eventTime > 60 * 10 * 1000L) {
                    getString(R.string.event_detail_event_upload_fail)
                } else {
                    getString(R.string.event_is_uploading)
                }
            }
            1 -> getString(R.string.event_detail_event_recording_off)
            2 -> getString(R.string.event_detail_event_privacy_mode_on)
            else -> getString(R.string.event_detail_event_upload_fail)
        }
    }

    override fun onMoreClick(view: View, event: Event) {
        if (event == null) {
            return
        }

        requireContext().also { context ->
            val objectId = event.objectId
            // The menu listener receives the popup itself together with the event and its id.
            PopupMenu(context, view).apply {
                setOnMenuItemClickListener(EventMenuItemClickListener(context, this@EventListFragment, objectId, this, event))
                inflate(R.menu.menu_event)
                show()
            }
        }
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Only these filter keys reapply the filters; any other key, or a null key, is ignored.
        when (key) {
            "EVENT_FILTER_HUMIDITY",
            "EVENT_FILTER_CROSSING",
            "INBOX_EVENT_CAMERA_WHITE_LIST",
            "EVENT_FILTER_TEMPERATURE",
            "EVENT_FILTER_NOISE",
            "EVENT_FILTER_BREATHING",
            "EVENT_FILTER_CRYING",
            "EVENT_FILTER_AIR_QUALITY" -> {
                viewModel.applyFilters()
            }

        }
    }

    override fun onStart() {
        super.onStart()

        // Each registration here is undone in onStop, so callbacks only arrive while the fragment
        // is started.
        AppUtils.registerPrefListener(requireContext(), this)

        LiveQueryClient.holder.getInstance().connectionListeners.add(this)

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            receiver,
            IntentFilter("received_push_event")
        )

        // Reloads on every start, picking up events that arrived while no broadcast receiver was
        // registered.
        viewModel.refreshEvents()

    }

    override fun onStop() {
        super.onStop()

        // Leaving delete mode on stop means the screen always returns in browse mode with its
        // selections cleared by the observer.
        viewModel.deleteInProgress.value = false

        AppUtils.unregisterPrefListener(requireContext(), this)

        LiveQueryClient.holder.getInstance().connectionListeners.remove(this)

        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

        requireView().findViewById<Button>(R.id.button_filter_camera).setOnClickListener(ClickDispatcher2(this, 22))
        requireView().findViewById<Button>(R.id.button_filter_event).setOnClickListener(InboxFilterClickListener(this, 0))
        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener {
            viewModel.deleteInProgress.value = false
        }
        requireView().findViewById<Button>(R.id.button_delete).setOnClickListener(ViewClickDispatcher(this, 25))
        requireView().findViewById<ImageView>(R.id.imageview_action_more).setOnClickListener(ClickDispatcher(this, 18))

        // refresh UI
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh)

        swipeRefreshLayout.setOnRefreshListener {
            viewModel.refreshEvents()
        }

        val topView = view.findViewById<View>(R.id.oval_button_top_view)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_inbox)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                // While the first visible position is 0, or -1 when nothing is shown, the top
                // control is offset 56 dp, for example 168 px at density 3.0; once the first item
                // scrolls past, the offset returns to 0.
                val appearHeight = 56
                var height = appearHeight
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition > 0) {
                    height = 0
                }

                topView.animate()
                    .translationY(height * resources.displayMetrics.density)
                    .start()
            }
        })

        topView.setOnClickListener { recyclerView.scrollToPosition(0) }

        val emptyStatus = view.findViewById<View>(R.id.view_no_events)
        viewModel.events.observe(viewLifecycleOwner, Observer { events ->
            if (events.isEmpty()) {
                emptyStatus.visibility = View.VISIBLE
            } else {
                emptyStatus.visibility = View.GONE
            }
            adapter.submitList(events)
        })

        viewModel.deleteInProgress.observe(viewLifecycleOwner, Observer { select ->
            if (select) {
                swipeRefreshLayout.isEnabled = false
                view.findViewById<View>(R.id.container_actionbar_inbox).visibility = View.GONE
                view.findViewById<View>(R.id.container_actionbar_edit).visibility = View.VISIBLE
                backPressCallback.isEnabled = true
            } else {
                swipeRefreshLayout.isEnabled = true
                view.findViewById<View>(R.id.container_actionbar_edit).visibility = View.GONE
                view.findViewById<View>(R.id.container_actionbar_inbox).visibility = View.VISIBLE
                backPressCallback.isEnabled = false

                // Clears every selection when select mode ends by cancel, Back, stop or
                // deselecting the last item, so no stale selection carries into the next
                // selection.
                for (event in viewModel.getSelectedEvents()) {
                    event.isSelected = false
                }
            }
            // Needed in both branches because item appearance depends on the mode and on selection
            // flags changed in place.
            adapter.notifyDataSetChanged()
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // The view model's loading flag alone controls the refresh spinner, including
            // refreshes not started by a swipe.
            swipeRefreshLayout.isRefreshing = it
        })

        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { errorMessage ->
            if (!errorMessage.isNullOrEmpty()) {
                Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
                // Resetting to an empty string stops LiveData from toasting the same message again
                // when an observer is re-attached after the view is recreated.
                viewModel.errorMessage.value = ""
            }
        })
    }

    companion object
}
