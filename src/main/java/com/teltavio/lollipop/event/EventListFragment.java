/*
 * Shows the selected camera's events in a RecyclerView fed by two cursor loaders: the event loader
 * supplies the rows and the category loader supplies a cursor the adapter uses alongside them.
 * Pull-to-refresh asks EventManager to fetch events and, when any come back, force-reloads both
 * loaders. Picking a camera or an event type first changes both loaders' parameters and then
 * reloads them. The floating button's view tag records whether the list is in normal or edit mode;
 * in edit mode it opens a confirm dialog that batch-deletes the selected events through ApiClient,
 * and API results arrive in onUpdate and onError. Each non-empty event load also counts events per
 * type bit with direct provider queries, and those counts feed the filter popup.
 */
package com.teltavio.lollipop.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.teltavio.lollipop.ActionBarBaseFragment;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.EventListAdapter;
import com.teltavio.lollipop.adapter.EventTypeAdapter;
import com.teltavio.lollipop.event.EventDetailActivity.EventItem;
import com.teltavio.lollipop.adapter.item.EventTypeItem;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.anim.SwitchAnimation;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.provider.EventCategoryCursorLoader;
import com.teltavio.lollipop.provider.EventListCursorLoader;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.util.BabyCameraManager;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.util.PopupUtil;
import com.teltavio.lollipop.utils.ScreenHeightUtil;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.LollipopRefreshView;
import com.daimajia.swipe.util.Attributes;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import toast.ToastHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the loader callback for both cursors, as the click listener for the action bar's left
 * and right buttons, and as the result callback for every ApiClient call made here.
 */
public class EventListFragment extends ActionBarBaseFragment implements LoaderManager.LoaderCallbacks,
        View.OnClickListener, ParseResultCallback {

    private static final String TAG = EventListFragment.class.getSimpleName();

    private ActionBarHelper actionBarController;

    private View rootView;

    private FloatingActionButton fab;
    private TextView noEventText;

    /**
     * Set from initLoader in onCreateView and also inside onCreateLoader. setCameraFilter,
     * setEventTypeFilter, reloadLoaders and onResume dereference these without null checks.
     */
    private EventListCursorLoader eventListLoader;
    private EventCategoryCursorLoader categoryLoader;

    private PopupWindow filterPopup;

    private ConfirmDialog deleteDialog;

    private RecyclerView recyclerView = null;
    private RecyclerRefreshLayout refreshLayout = null;

    /**
     * Set after a pull-to-refresh starts and cleared when EventManager answers; while true,
     * tagClickListener ignores floating-button taps.
     */
    private boolean isRefreshing = false;

    private EventListAdapter adapter = null;

    /**
     * -1 means no single delete is waiting for its server answer. Only one id is held, so a second
     * deleteEvent before the first answer replaces it.
     */
    private long pendingDeleteEventId = -1;
    /**
     * The weak reference and batchDeleteEventIds point at the same list. The strong field keeps
     * that list reachable, so selectedEventIds.get() still returns it when onUpdate handles
     * "batchUpdate".
     */
    private WeakReference<ArrayList<Long>> selectedEventIds;
    private ArrayList<Long> batchDeleteEventIds;

    /**
     * These ids select the branch in onCreateLoader, onLoadFinished and onLoaderReset.
     */
    private final int eventLoaderId = 1001;
    private final int categoryLoaderId = 1010;

    /**
     * Static, so any code can set it before this fragment loads. It is read and then cleared to ""
     * in the first non-empty event load, which makes each value take effect only once.
     */
    public static String scrollToEventId = "";
    /**
     * -1 stands for all types; any other value is passed to both loaders and also travels to
     * EventDetailActivity as an intent extra.
     */
    private int eventTypeFilter = -1;

    /**
     * Refreshed in onCreateView and used by applyCameraFilter to find the selected camera's
     * timezone.
     */
    private ArrayList<LollipopContent.BabyCamera> babyCameras = new ArrayList<LollipopContent.BabyCamera>();

    // Event counts per type, shown in the filter popup.
    private int[] categoryCounts = new int[6];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        Log.d(TAG, "orientation = " + getResources().getConfiguration().orientation);

        // The order below matters: initViews, then the adapter, then the action bar controller,
        // then the loaders. applyCameraFilter and onCreateLoader both read
        // actionBarController.getSelectedCameraUid(), so initActionBarController2 must run before
        // them.
        rootView = inflater.inflate(R.layout.fragment_event_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewWithTag(getString(R.string.event_video_tag_recyclerview));
        noEventText = (TextView) rootView.findViewById(R.id.event_no_event_text);
        noEventText.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_height) / 2);

        // initViews reassigns recyclerView from R.id.event_recycler_view, so the adapter set below
        // goes onto that view and not onto the one found by tag above.
        initViews(rootView);

        fab = (FloatingActionButton) rootView.findViewById(R.id.event_video_list_fab);
        fab.setOnClickListener(tagClickListener);

        babyCameras = BabyCameraManager.getInstance(context).getBabyCameras();
        adapter = new EventListAdapter(context);
        adapter.setSelectionListener(itemListener);
        adapter.setEmptyListener(selectionListener);
        adapter.setMode(Attributes.Mode.Single);
        recyclerView.setAdapter(adapter);

        initActionBarController2();

        applyCameraFilter();

        // On a rebuilt view, initLoader can return a loader the LoaderManager already holds
        // instead of calling onCreateLoader. That is why the returned loader is cast and stored
        // here as well.
        categoryLoader = (EventCategoryCursorLoader) getLoaderManager().initLoader(categoryLoaderId, null, this);

        eventListLoader = (EventListCursorLoader) getLoaderManager().initLoader(eventLoaderId, null, this);

        // Starts a server fetch right away; the loaders meanwhile show whatever the provider
        // already holds.
        loadEvents();

        return rootView;
    }

    private void initViews(View rootView) {

        refreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.event_refresh_layout);
        refreshLayout.setNestedScrollingEnabled(true);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        refreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // isRefreshing is set after the request is issued; loadEvents's callback sets it
                // back to false and stops the spinner.
                loadEvents();
                isRefreshing = true;
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
        LollipopRefreshView refreshView = new LollipopRefreshView(getActivity());
        refreshView.setSizeMode(LollipopRefreshView.SizeMode.SMALL);
        refreshLayout.setRefreshView(refreshView, params);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.event_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change in scroll state asks the adapter to refresh its selections. The
                // adapter is assigned in onCreateView right after initViews returns, before any
                // scrolling can happen.
                adapter.refreshSelections();
            }
        });
    }

    private void loadEvents() {
        EventManager.getInstance(context).getEvents(context, new EventListener() {
            @Override
            public void onEventsLoaded(ArrayList<LollipopContent.Event> eventList) {
                Log.w(TAG, "EventUtils.getInstance getEvents onLoadFinished, total " + eventList.size() + " events.");
                // Loaders reload only when at least one event arrives. An empty fetch only stops
                // the spinner; the empty state comes from the event loader finishing with zero
                // rows.
                if (eventList.size() > 0) {
                    noEventText.setVisibility(View.GONE);
                    reloadLoaders();
                }
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Only the event loader is destroyed here. The delete dialog is dismissed so it does not
        // outlive the view it belongs to.
        getLoaderManager().destroyLoader(eventLoaderId);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    /**
     * Builds the normal-mode action bar. exitEditMode calls it again to undo
     * showSelectionActionBar, which restores the title, the menu button and the camera-list click.
     */
    private void initActionBarController2() {
        Log.d(TAG, "initActionBarController()");

        actionBarController = getActionBar();

        // Set title.
        actionBarController.setTitle(R.string.event_video_action_bar_title);

        actionBarController.setLeftActionImageResource(R.drawable.btn_action_bar_action_menu_bg);

        // Show action layout.
        actionBarController.getActionLayout().setVisibility(View.VISIBLE);

        actionBarController.setRightActionImageResource(R.drawable.btn_more);
        actionBarController.setRightActionClickListener(this);

        actionBarController.setTitleClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionBarController.showCameraList(v);
            }
        });

        actionBarController.setOnSelectCameraItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The UID is read before and after selectCamera. Picking the camera that is
                // already selected does nothing; a different camera resets the type filter to all,
                // updates the timezone and reloads. lastSelectedCameraUid must not be null for the
                // equals call.
                String lastSelectedCameraUid = actionBarController.getSelectedCameraUid();
                actionBarController.selectCamera(position);
                String cameraUid = actionBarController.getSelectedCameraUid();
                if (!lastSelectedCameraUid.equals(cameraUid)) {
                    Log.d(TAG, "mEventListCursorLoader == " + eventListLoader.toString());
                    setCameraFilter(cameraUid);
                    setEventTypeFilter(-1);
                    applyCameraFilter();
                    reloadLoaders();
                }
            }
        });

        actionBarController.setLeftActionClickListener(getMainActivity().menuClickListener);
    }

    /**
     * Linear search for the selected camera. If none matches, the adapter keeps its previous
     * timezone; if several share the UID, the last one wins.
     */
    private void applyCameraFilter() {
        String cameraUid = actionBarController.getSelectedCameraUid();
        for (LollipopContent.BabyCamera babyCamera : babyCameras) {
            if (cameraUid.equals(babyCamera.uid)) {
                adapter.setTimezone(babyCamera.timezone);
            }
        }
    }

    /**
     * In edit mode the left button becomes a close icon routed to onClick(R.id.left_action), and
     * tapping the title no longer opens the camera list.
     */
    private void showSelectionActionBar() {
        actionBarController.setTitle(getString(R.string.event_video_default_selected_count));
        actionBarController.setLeftActionImageResource(R.drawable.icon_close);
        actionBarController.setLeftActionClickListener(this);
        actionBarController.setTitleClickListener(null);
    }

    /**
     * Pull-to-refresh is disabled while selecting, and the floating button animates from its
     * select icon to the trash icon.
     */
    private void enterEditMode() {
        showSelectionActionBar();
        adapter.setEditMode(true);
        adapter.notifyDataSetChanged();
        refreshLayout.setEnabled(false);
        animateFabSwitch();
    }

    /**
     * clearLastSelection controls whether the adapter is notified to redraw. The confirm-delete
     * path passes false because deleteEvents has already called adapter.deleteSelected.
     */
    private void exitEditMode(boolean clearLastSelection) {
        initActionBarController2();
        adapter.setEditMode(false);
        refreshLayout.setEnabled(true);
        animateFabSwitch();
        if(clearLastSelection) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Back key handler in fragment.
     *
     * @return true if you handled back event in fragment, otherwise return false.
     */
    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // The floating button's tag doubles as the edit-mode flag. Back while in edit mode leaves
        // it and consumes the event; otherwise the base class decides.
        String tag = (String) fab.getTag();
        if (getString(R.string.event_video_tag_delete).equals(tag)) {
            exitEditMode(true);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * A null map restores the default title; otherwise the title is the count, so three selected
     * events give the title "3".
     */
    private void updateSelectedCount(HashMap selections) {
        if (selections == null) {
            getActionBar().setTitle(getString(R.string.event_video_default_selected_count));
        } else {
            getActionBar().setTitle(String.valueOf(selections.size()));
        }
    }

    private void animateFabSwitch() {
        // The animation is sized from the button's measured width and height.
        SwitchAnimation animation = new SwitchAnimation((int)fab.getMeasuredWidth(),(int)fab.getMeasuredHeight(),true);
        WeakReference<SwitchAnimation> animw = new WeakReference<SwitchAnimation>(animation);

        if(animw.get()!=null){
            animw.get().setOnSwitchListener(new SwitchAnimation.OnSwitchListener() {

                @Override
                public void onSwitch() {
                    // The tag and icon flip only when the animation reports its switch point, so
                    // code that reads the tag before then still sees the old mode. Delete becomes
                    // normal with the select icon; normal becomes delete with the trash icon.
                    String tag = (String) fab.getTag();
                    if (getString(R.string.event_video_tag_delete).equals(tag)) {
                        fab.setTag(getString(R.string.event_video_tag_normal));
                        fab.setImageResource(R.drawable.icon_select_more);
                    } else {
                        fab.setTag(getString(R.string.event_video_tag_delete));
                        fab.setImageResource(R.drawable.icon_trash_can);
                    }
                }
            });
           fab.startAnimation(animw.get());
        }
    }

    /**
     * Marks one event deleted on the server by sending delete_flag true. Local removal waits for
     * onUpdate("updateEvent"), which finds this event through pendingDeleteEventId.
     */
    private void deleteEvent(LollipopContent.Event event) {
        WeakReference<HashMap<String,Object>> paramsw = new WeakReference<>(new HashMap<String, Object>());
        paramsw.get().put("delete_flag", true);
        ApiClient.getInstance(context).updateEvent(event.objectId, paramsw.get(), this);
        pendingDeleteEventId = event.id;
        Log.d(TAG, "delete event id = " + pendingDeleteEventId + ", object id = " + event.objectId);
    }

    /**
     * Builds three things from the selection: the object ids to update, the local ids to remove
     * later, and a map from each object id to its own {delete_flag: true}. For two selected events
     * A and B the map is {A: {delete_flag: true}, B: {delete_flag: true}}.
     */
    private void deleteEvents(HashMap<Long, EventItem> selectedEvents) {
        if (selectedEvents == null || selectedEvents.isEmpty()) {
            return;
        }
        // Find all selected object ids.
        ArrayList<Long> eventIds = new ArrayList<Long>();
        WeakReference<ArrayList<String>> objectIdsW = new WeakReference<>(new ArrayList<String>());
        selectedEventIds = new WeakReference<>(eventIds);
        batchDeleteEventIds = eventIds;

        WeakReference<HashMap<String, Object>> eachParamsW = new WeakReference<>(new HashMap<String, Object>());
        for (Long execKey : selectedEvents.keySet()) {
            EventItem eventItem = selectedEvents.get(execKey);
            String objectId = eventItem.getEvent().objectId;
            objectIdsW.get().add(objectId);
            if (selectedEventIds.get() != null) {
                selectedEventIds.get().add(execKey);
            }
            WeakReference<HashMap<String, Object>> eachParamsW1 = new WeakReference<>(new HashMap<String, Object>());
            eachParamsW1.get().put("delete_flag", true);
            eachParamsW.get().put(objectId, eachParamsW1.get());
        }

        if (objectIdsW.get() != null && objectIdsW.get().size()>0) {
            // One batchUpdate on the "event" table covers the whole selection. Its result goes to
            // onUpdate or onError under "batchUpdate".
            ApiClient.getInstance(context).batchUpdate("event", objectIdsW.get(), eachParamsW.get(), this);
        }
        // Rows leave the adapter at once, without waiting for the server. If the update fails,
        // onError's reload brings them back.
        adapter.deleteSelected();
    }

    private void showDeleteConfirmDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        // The selection is captured when the dialog is built, and the OK button deletes exactly
        // that map. The count chooses the message: 3 selects the plural string, while 1 or 0
        // selects the singular one.
        final HashMap selected = adapter.getSelectedItems();
        int count = 0;
        if (selected != null && !selected.isEmpty()) {
            count = selected.size();
        }
        String message = count > 1
                ? String.format(getString(R.string.dialog_msg_delete_events_confirm), count)
                : String.format(getString(R.string.dialog_msg_delete_event_confirm), count);
        ConfirmDialog.Builder builder = DialogUtils.createConfirmDialogBuilder(getActivity(), message);
        // Cancel button.
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Ok button.
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selected != null && !selected.isEmpty()) {
                    deleteEvents(selected);
                    new Analytics.AnalyticsBuilder().setCategory("event_video_flow")
                            .setScreen("event").setAction("multi_delete").build().send();
                }
                exitEditMode(false);
            }
        });
        // Show
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    /**
     * The popup is rebuilt on each open so it shows the latest categoryCounts and the current type
     * filter.
     */
    private void showFilterPopup(View anchor) {
        dismissFilterPopup();
        initFilterPopup();
        filterPopup.showAsDropDown(anchor, 0, 0, 5);
    }

    private void initFilterPopup() {
        // Choosing a type updates both loaders, but only if the type differs from the current
        // filter. It then reloads, closes the popup and logs an analytics event.
        filterPopup = PopupUtil.createEventTypePopup(getActivity(), categoryCounts, eventTypeFilter, new EventTypeAdapter.OnTypeClickListener() {
            @Override
            public void onClick(EventTypeItem eventTypeItem) {
                Log.d(TAG, "initFilterPopupView onClick: " + eventTypeItem.getTitle());
                setEventTypeFilter(eventTypeItem.getType());
                reloadLoaders();
                filterPopup.dismiss();
                new Analytics.AnalyticsBuilder().setCategory("event_video_flow").
                        setScreen("event").setAction("filter_event").build().send();
            }
        });
        filterPopup.setFocusable(true);
    }

    /**
     * The field is cleared only when a showing popup is dismissed; a built but hidden popup is
     * kept.
     */
    private void dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterPopup = null;
        }
    }

    /**
     * Passes the camera UID to both loaders. Both callers then reset the type filter and call
     * reloadLoaders.
     */
    private void setCameraFilter(String cameraUid) {
        categoryLoader.a(cameraUid);
        eventListLoader.a(cameraUid);
    }

    /**
     * forceLoad re-queries both cursors; the results come back through onLoadFinished.
     */
    private void reloadLoaders() {
        categoryLoader.forceLoad();
        eventListLoader.forceLoad();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        // A camera change made elsewhere is signalled by the controller's flag. It gets the same
        // reset as picking a camera in the title list: close the popup, pass on the new camera,
        // clear the type filter, reload. The flag is then cleared so the reset happens once.
        if (actionBarController != null) {
            actionBarController.setCameraListVisible(false);

            if (actionBarController.isCameraChanged()) {
                dismissFilterPopup();
                String cameraUid = actionBarController.getSelectedCameraUid();
                Log.d(TAG, "mEventListCursorLoader == " + eventListLoader.toString());
                setCameraFilter(cameraUid);
                setEventTypeFilter(-1);
                actionBarController.setCameraChanged(false);
                reloadLoaders();
            }
        }

        super.onResume();
    }

    /**
     * Returning early when the value has not changed keeps the loaders from being handed the same
     * type again. Callers reload afterwards.
     */
    private void setEventTypeFilter(int eventType) {
        if (eventTypeFilter == eventType) {
            return;
        }

        eventTypeFilter = eventType;
        eventListLoader.a(eventType);
        categoryLoader.a(eventType);
    }

    private EventListAdapter.OnSelectionListener itemListener = new EventListAdapter.OnSelectionListener() {

        @Override
        public void onSelectionChanged(HashMap<Long, EventItem> selections) {
            updateSelectedCount(selections);
        }

        // Fired by the adapter for a single event; this starts a one-event server delete and logs
        // analytics.
        @Override
        public void onEventClicked(LollipopContent.Event event) {
            deleteEvent(event);
            new Analytics.AnalyticsBuilder().setCategory("event_video_flow")
                    .setScreen("event").setAction("signal_delete").build().send();
        }

        @Override
        public void onItemClicked(EventItem eventItem) {
            LollipopContent.Event event = eventItem.getEvent();
            Intent intent = ScreenHeightUtil.createIntent(context, EventDetailActivity.class,
                    3, event.cameraUid, true);
            intent.putExtra("object_id", event.objectId);
            intent.putExtra("is_read", event.isRead);
            intent.putExtra("extra_preview_url", event.previewUrl);
            intent.putExtra("extra_intent_from", "from_event_list");
            intent.putExtra("extra_event_type_filter", eventTypeFilter);
            startActivityForResult(intent, 1);

            new Analytics.AnalyticsBuilder().setCategory("event_video_flow")
                    .setScreen("event").setAction("entering").build().send();
        }
    };

    private EventListAdapter.OnEmptyListener selectionListener = new EventListAdapter.OnEmptyListener() {

        // Called when the adapter runs out of rows, for example after deleteSelected removes the
        // last ones.
        @Override
        public void onEmpty() {
            showEmptyState();
        }
    };

    @Override
    public void onUpdate(String eventType, Object lastResponse) {
        // The two branches are independent. A single delete removes its one local event from
        // EventManager and clears the pending id. A batch removes every local id gathered by
        // deleteEvents and then reloads both loaders.
        if ("updateEvent".equals(eventType) && pendingDeleteEventId != -1) {
            // One event is deleted
            EventManager.getInstance(context).removeEvent(pendingDeleteEventId);
            pendingDeleteEventId = -1;
        }
        if ("batchUpdate".equals(eventType) && selectedEventIds.get() != null) {
            // One or more events are deleted.
            for (Long eventId : selectedEventIds.get()) {
                EventManager.getInstance(context).removeEvent(eventId);
            }
            reloadLoaders();
        }
    }

    @Override
    public void onError(String eventType, VolleyError error) {
        // A failed delete leaves the events on the server and in the provider: the pending id is
        // cleared, the reload brings the removed rows back, and the user is told.
        if ("updateEvent".equals(eventType) || "batchUpdate".equals(eventType)) {
            pendingDeleteEventId = -1;
            reloadLoaders();
            ToastHolder.showToast(context, R.string.common_fail_retry);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader;
        Log.d(TAG, "onCreateLoader, new EventListCursorLoader id:" + id);
        // Any id other than the two loader ids returns null.
        switch (id) {
        case eventLoaderId:
            // onCreateView also sets the loader fields from a kept loader. setCameraFilter,
            // setEventTypeFilter and reloadLoaders depend on both loaders having been created.
            loader = eventListLoader = new EventListCursorLoader(context, 1, actionBarController.getSelectedCameraUid());
            break;
        case categoryLoaderId:
            loader = categoryLoader = new EventCategoryCursorLoader(context, actionBarController.getSelectedCameraUid());
            break;
        default:
            loader = null;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object cursorObj) {
        Cursor cursor = (Cursor) cursorObj;
        // A null cursor is ignored, so the adapter keeps its previous cursor.
        if (cursor == null) {
            return;
        }
        Log.d(TAG, "onLoadFinished(), cursor.size = " + cursor.getCount());

        switch (loader.getId()) {
            case eventLoaderId:
                Log.d(TAG, "onLoadFinished(), Event");

                // Reset category counts.
                for (int i = 0; i < 6; i++) {
                    categoryCounts[i] = 0;
                }

                // An empty result still replaces the adapter's cursor before showEmptyState, so
                // old rows do not stay on screen.
                if (cursor.getCount() == 0) {
                    adapter.swapCursor(cursor);
                    showEmptyState();
                } else {
                    // Finds the zero-based position of the row whose column 1 equals
                    // scrollToEventId. The finally block rewinds the cursor so the adapter
                    // receives it from the start even if the scan throws.
                    if (!TextUtils.isEmpty(scrollToEventId)) {
                        int position = -1;
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    position++;
                                    if (!cursor.getString(1).equals(scrollToEventId)) {
                                        continue;
                                    }
                                    else {
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            cursor.moveToFirst();
                        }
                        Log.d(TAG, "scroll event id = " + scrollToEventId + ", position = " + position);
                        scrollToEventId = "";
                    }

                    adapter.swapCursor(cursor);
                    noEventText.setVisibility(View.GONE);

                    // Calc category count
                    for (int i = 1; i <= 6; i++) {
                        // For each i from 1 to 6 this counts undeleted events of the selected
                        // camera that have bit (1 << i) set in type_bits. For example, i = 3 gives
                        // "type_bits & 8 > 0", and that count is stored in categoryCounts[2].
                        String selection = "delete_flag = 0 " +
                                "AND camera_id='" + actionBarController.getSelectedCameraUid() + "' " +
                                "AND type_bits & " + (1 << i) + " > 0";
                        Log.d(TAG, "selection = " + selection);
                        Cursor result = context.getContentResolver().query(LollipopContent.Event.CONTENT_URI,
                                null, selection, null, null);
                        try {
                            if (result != null) {
                                Log.d(TAG, "result.getCount() = " + result.getCount());
                                if (i - 1 >= 0 && i - 1 < categoryCounts.length) {
                                    categoryCounts[i - 1] = result.getCount();
                                }
                            }
                        } finally {
                            // Each query cursor is closed even if getCount throws, so six loads do
                            // not leave six cursors open.
                            if (result != null && !result.isClosed()) {
                                result.close();
                            }
                        }
                    }

                    // The popup is rebuilt with the new counts but not shown. The right button is
                    // restored here because showEmptyState clears it.
                    initFilterPopup();
                    actionBarController.setRightActionImageResource(R.drawable.btn_more);
                    actionBarController.setRightActionClickListener(this);

                    fab.setVisibility(View.VISIBLE);

                    // After a reload in edit mode, the title is set again from the adapter's
                    // current selection.
                    if (adapter != null && adapter.isEditMode()) {
                        updateSelectedCount(adapter.getSelectedItems());
                    }
                }
                break;
            case categoryLoaderId:
                Log.d(TAG, "onLoadFinished(), Event Category");
                adapter.setCategoryCursor(cursor);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a load or the adapter comes up empty.
     */
    private void showEmptyState() {

        // Switches back to All event if it is in any filter.
        if (eventTypeFilter != -1) {
            setEventTypeFilter(-1);
            reloadLoaders();
            return;
        }

        noEventText.setVisibility(View.VISIBLE);

        // With no events, the filter button turns invisible and stops reacting to taps.
        actionBarController.setRightActionImageResource(android.R.color.transparent);
        actionBarController.setRightActionClickListener(null);

        // The button is forced back to normal mode without animation and hidden. Once it
        // reappears, a tap enters edit mode again.
        fab.setAnimation(null);
        fab.setTag(getString(R.string.event_video_tag_normal));
        fab.setImageResource(R.drawable.icon_select_more);
        fab.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Log.d(TAG, "onLoaderReset");

        switch (loader.getId()) {
            case eventLoaderId:
                // Passing null cursors makes the adapter let go of the cursors the loaders are
                // closing.
                adapter.swapCursor(null);
                break;
            case categoryLoaderId:
                adapter.setCategoryCursor(null);
                break;
            default:
                break;
        }
    }

    private View.OnClickListener tagClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are dropped during a pull-to-refresh.
            if (isRefreshing) {
                return;
            }
            String tag = (String) v.getTag();
            if (getString(R.string.event_video_tag_delete).equals(tag)) {
                // With nothing selected, the trash button just leaves edit mode; with a selection
                // it asks for confirmation first.
                if (adapter.getSelectedItems() == null || adapter.getSelectedItems().size() == 0) {
                    exitEditMode(true);
                } else {
                    showDeleteConfirmDialog();
                }
            } else if (getString(R.string.event_video_tag_normal).equals(tag)) {
                enterEditMode();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Any action-bar click closes an open filter popup first. The left button reaches this
        // method only in edit mode, because showSelectionActionBar sets it. In normal mode the
        // left button goes to the main activity's menu listener.
        dismissFilterPopup();
        switch (v.getId()) {
        case R.id.left_action:
            exitEditMode(true);
            break;
        case R.id.right_action:
            showFilterPopup(v);
            break;
        default:
            break;
        }
    }
}
