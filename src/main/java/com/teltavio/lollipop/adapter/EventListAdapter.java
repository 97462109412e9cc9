/*
 * Shows camera events as a sectioned, swipeable list where a date header row is followed by the
 * events of that day, with a multi-select edit mode. The category cursor builds EventGroup headers
 * (date label and count), then swapCursor walks the event cursor and lays out each header followed
 * by that many event rows, so the event rows must be ordered to match the groups. Selection lives
 * in three linked places: the selected flag on each EventItem, the selectedItems map keyed by
 * event id, and each header's flag, which is recomputed from its group. Deleting selected rows
 * rebuilds the list from a copy and recounts the groups from the remaining rows.
 */
package com.teltavio.lollipop.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.event.EventDetailActivity.EventItem;
import com.teltavio.lollipop.adapter.viewholder.EventVideoItemBase;
import com.teltavio.lollipop.adapter.viewholder.EventVideoItemCategoryViewHolder;
import com.teltavio.lollipop.adapter.viewholder.EventVideoItemTextViewHolder;
import com.teltavio.lollipop.adapter.viewholder.EventVideoItemVideoViewHolder;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.util.ImageLoader;
import com.teltavio.lollipop.provider.LollipopContent;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class EventListAdapter extends RecyclerSwipeAdapter implements View.OnClickListener {
    private final String TAG = EventListAdapter.class.getSimpleName();
    /**
     * Flat list of what is displayed: header items (type 0) interleaved with event items (type 1
     * video, type 2 text).
     */
    private ArrayList<EventItem> items;
    /**
     * One entry per header, holding the header's index in items and, via the header item, the
     * number of event rows after it.
     */
    private ArrayList<EventGroup> groups;
    private boolean editMode = false;
    private OnSelectionListener selectionListener;
    private OnEmptyListener emptyListener;
    private Context context;
    private Cursor cursor;
    private Cursor categoryCursor;
    private int previewWidth;
    private int previewHeight;
    /**
     * Selected event items by event id; created on first selection and reused by addItem so
     * selection survives a cursor swap.
     */
    private HashMap<Long, EventItem> selectedItems;
    /**
     * When empty, dates fall back to the timezone stored in preferences.
     */
    private String timezone;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((EventVideoItemBase) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public EventListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        groups = new ArrayList<>();
        previewWidth = (int) context.getResources().getDimension(R.dimen.video_preview_image_width);
        previewHeight = (int) context.getResources().getDimension(R.dimen.video_preview_image_height);
    }

    /**
     * Rebuilds the headers from the category cursor: the event time in the event_time column gives
     * the date label and the column at index 1 gives how many events fall under it. A null or
     * closed cursor leaves the current groups untouched.
     */
    private void loadGroups(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;
        groups.clear();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                long eventTime = cursor.getLong(cursor.getColumnIndex("event_time"));
                EventItem item = new EventItem();
                item.setCategory(formatDate(eventTime));
                item.setCount(cursor.getInt(1));
                item.setType(0);
                groups.add(new EventGroup(item));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Recomputes groups from items after a deletion. An item with a non-empty category opens a new
     * group; every other item adds one to the open group's count, which is stored on the header
     * item. For example items [H1, a, b, H2, c] give H1 at position 0 with count 2 and H2 at
     * position 3 with count 1. The last open group is added after the loop since no later header
     * closes it.
     */
    private void regroupItems() {
        groups.clear();
        EventGroup group = null;
        for (EventItem item : items) {
            if (!TextUtils.isEmpty(item.getCategory())){
                if (group != null) {
                    group.item.setCount(group.getCount());
                    groups.add(group);
                }
                group = new EventGroup(item);
                group.setCount(0);
                group.setPosition(items.indexOf(item));
            } else {
                if (group != null) group.setCount(group.getCount() + 1);
            }
        }
        if (group != null) {
            if (!groups.contains(group)) groups.add(group);
        }
    }

    /**
     * Lays out items from the groups and the event cursor: each group with a positive count gets
     * its header, then consumes the next count rows of the cursor. With counts [2, 3] the result
     * is header, rows 0 and 1, header, rows 2 to 4, with headers at positions 0 and 3. Groups with
     * a zero count are skipped and consume no rows.
     */
    private void rebuildItems() {
        if (cursor == null || cursor.isClosed()) return;
        items.clear();
        int index = 0;
        cursor.moveToFirst();
        synchronized (TAG) {
            for (EventGroup group : groups) {
                if (group.getCount() > 0) {
                    group.setPosition(items.size());
                    items.add(group.getItem());
                    int end = index + group.getCount();
                    for (; index < end; index++) {
                        addItem(index);
                    }
                }
            }
        }
    }

    /**
     * Builds the item for one cursor row; a row that cannot be reached is skipped.
     */
    private void addItem(int position) {
        if (!cursor.moveToPosition(position)) return;
        LollipopContent.Event event = LollipopContent.fromCursor(cursor, LollipopContent.Event.class);
        EventItem item;
        // Reusing the selected instance keeps its selected flag and the map's entry pointing at
        // the object actually displayed.
        if (selectedItems != null &&!selectedItems.isEmpty() && selectedItems.containsKey(event.eventId)) {
            item = selectedItems.get(event.eventId);
        } else {
            item = new EventItem(context, event, timezone);
            if (item.isVideo()) {
                item.setType(1);
            } else {
                item.setType(2);
            }
        }
        items.add(item);
    }

    /**
     * Replacing the cursor rebuilds items from the current groups, so setCategoryCursor has to be
     * called first for the headers to match.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        rebuildItems();
        notifyDataSetChanged();
    }

    public void setCategoryCursor(Cursor cursor) {
        this.categoryCursor = cursor;
        loadGroups(categoryCursor);
    }

    public EventItem getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Keeps the selection map in step with an event item's flag and notifies the listener with the
     * live map, so selectionListener must be set. Header items are ignored here. checkGroup is
     * false when a header itself drove the change, as its state is already set.
     */
    private void updateSelection(EventItem selectedItem, boolean checkGroup) {
        if (selectedItem.getType() == 0) return;
        if (selectedItems == null) selectedItems = new HashMap<>();
        if (checkGroup) updateGroupSelection(selectedItem);
        if (selectedItem.isSelected()) {
            selectedItems.put(selectedItem.getEventId(), selectedItem);
        } else {
            selectedItems.remove(selectedItem.getEventId());
        }
        selectionListener.onSelectionChanged(selectedItems);
    }

    // Marks the category header as selected only when all items of its group are selected.
    private void updateGroupSelection(EventItem selectedItem) {
        if (!items.contains(selectedItem)) return;
        boolean isSelected = false;
        int index = -1;
        int end = -1;
        // Groups are checked in order and containsPosition only tests the group's end, so the
        // first group whose end reaches the index is the one holding it. With groups at 0 (count
        // 3) and 4 (count 2), index 5 fails 0+3 and matches 4+2.
        for (EventGroup group : groups) {
            if (group.containsPosition(items.indexOf(selectedItem))) {
                if (!selectedItem.isSelected()) {
                    group.item.setSelected(false);
                    return;
                }
                index = group.position;
                end = index + group.getCount();
                break;
            }
        }
        for (int i = index + 1; i <= Math.min(end, items.size() - 1); i++) {
            isSelected = getItem(i).isSelected();
            if (!isSelected) break;
        }
        if (index >= 0) {
            items.get(index).setSelected(isSelected);
        }
    }

    /**
     * Re-derives every header that has a selected item in its group; called on each header bind so
     * recycled header rows show the current state.
     */
    public void refreshSelections() {
        if (selectedItems == null || selectedItems.isEmpty()) return;
        for (Long eventId : selectedItems.keySet()) {
            updateGroupSelection(selectedItems.get(eventId));
        }
    }

    /**
     * Item types double as view types: 0 header, 1 video, 2 text.
     */
    @Override
    public int getItemViewType(int position) {
        EventItem item = getItem(position);
        return item.getType();
    }

    public EventVideoItemBase createItemViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        EventVideoItemBase viewHolder = null;
        View view;
        // Header holders get the group toggle listener while event holders use this adapter's
        // onClick. An unknown view type returns null.
        switch (viewType) {
            case 0:
                view = mInflater.inflate(R.layout.list_item_event_category, parent, false);
                viewHolder = new EventVideoItemCategoryViewHolder(view);
                viewHolder.setOnClickListener(itemClickListener);
                break;
            case 1:
                view = mInflater.inflate(R.layout.list_item_event_content, parent, false);
                viewHolder = new EventVideoItemVideoViewHolder(view);
                viewHolder.setOnClickListener(this);
                break;
            case 2:
                view = mInflater.inflate(R.layout.list_item_event_content, parent, false);
                viewHolder = new EventVideoItemTextViewHolder(view);
                viewHolder.setOnClickListener(this);
                break;
        }
        return viewHolder;
    }

    public void bindItemViewHolder(EventVideoItemBase viewHolder, int position) {
        EventItem item = getItem(position);
        if (item == null) return;
        if (viewHolder instanceof EventVideoItemCategoryViewHolder) {
            viewHolder.itemView.setTag(item);
            ((EventVideoItemCategoryViewHolder) viewHolder).setCategoryText(item.getCategoryText(context));
            // Runs after the tag is set so the header state is current before setSelectedState is
            // applied below.
            refreshSelections();
        } else if (viewHolder instanceof EventVideoItemTextViewHolder){
            ((EventVideoItemTextViewHolder) viewHolder).setDate(item.getDate());
            ((EventVideoItemTextViewHolder) viewHolder).setDescription(item.getDescription());
            ((EventVideoItemTextViewHolder) viewHolder).setQueuedIconVisible(item.isQueued());
            ((EventVideoItemTextViewHolder) viewHolder).centerSelectedImage();
            a.a(viewHolder.itemView, position);
        } else if (viewHolder instanceof EventVideoItemVideoViewHolder) {
            EventVideoItemVideoViewHolder vh = (EventVideoItemVideoViewHolder) viewHolder;
            vh.setDate(item.getDate());
            vh.setDescription(item.getDescription());
            vh.setTypeIcons(item.getTypeIcons());
            vh.alignSelectedTopLeft();
            // Reset to the empty icon first because the holder may be recycled from another row;
            // that drawable is also handed to the loader along with the preview size.
            vh.getPreviewImage().setImageResource(R.drawable.icon_event_empty);
            ImageLoader.instance.loadImage(context, vh.getPreviewImage(), item.getThumbnail(), vh.getPreviewImage().getDrawable(), previewWidth, previewHeight);
            a.a(viewHolder.itemView, position);
        }
        // Applied for every holder type, after the type-specific setup.
        viewHolder.setData(item);
        viewHolder.setSwipeData(viewHolder);
        viewHolder.setSelectedState(item.isSelected());
        // Selection controls are shown only in edit mode.
        viewHolder.setSelectedVisible(editMode);
    }

    /**
     * emptyListener must be set: it is called on every count query that finds no items.
     */
    @Override
    public int getItemCount() {
        if (items == null || items.size() == 0){
            emptyListener.onEmpty();
            return 0;
        }
        return items.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returning 0 gives rows that are not swipeable, such as headers, no swipe layout.
        if (items != null && getItem(position).isSwipeable()) {
            return R.id.event_video_swipe_item;
        } else {
            return 0;
        }
    }

    /**
     * Formats as "MMM dd" in the adapter's timezone, or the stored camera timezone when none has
     * been set.
     */
    private String formatDate(long timestamp) {
        return DateFormatter.format(timestamp,
                "MMM dd", TextUtils.isEmpty(timezone) ? PreferenceUtils.getString(context, "current_camera_timezone") : timezone, false);
    }

    @Override
    public void onClick(View v) {
        EventItem item;
        switch (v.getId()) {
            case R.id.list_item_event_content_text:
            case R.id.list_item_event_content_video:
                item = (EventItem) v.getTag();
                // Only swipeable items report a click.
                if (item.isSwipeable()) selectionListener.onItemClicked(item);
                break;
            case R.id.event_video_delete_button:
                // The row is removed locally by its index before the listener hears about the
                // event, so the list updates without waiting for the data source; an item not in
                // the list is ignored by removeItem.
                item = (EventItem) v.getTag();
                a.b(items.indexOf(item));
                removeItem(items.indexOf(item));
                selectionListener.onEventClicked(item.getEvent());
                break;
            case R.id.event_video_selected_layout:
                item = (EventItem) v.getTag();
                // The flag is flipped before updateSelection so the map and the header state
                // follow the new value.
                item.setSelected(!item.isSelected());
                notifyDataSetChanged();
                updateSelection(item, true);
                break;
            default:

                break;
        }
    }

    public void setSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }

    public void removeItem(int position) {
        // Out-of-range positions, including -1 from a failed indexOf, are ignored.
        if (position > -1 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes selected event rows, then headers whose flag is set, working on a copy so items
     * stays unchanged until replaceItems swaps the result in. The selection map is cleared between
     * the two passes. Headers that lost only some rows stay and get their counts recomputed by
     * regroupItems.
     */
    public void deleteSelected(){
        if (selectedItems == null) return;
        ArrayList<EventItem> oldItems = new ArrayList<>();
        oldItems.addAll(items);
        WeakReference<ArrayList<EventItem>> weakItems = new WeakReference<ArrayList<EventItem>>(oldItems);
        int position;

        int minPosition = Integer.MAX_VALUE;
        for (Long eventId : selectedItems.keySet()) {
            position = weakItems.get().indexOf(selectedItems.get(eventId));
            if (position > -1) {
                minPosition = Math.min(minPosition, weakItems.get().indexOf(selectedItems.get(eventId)));
                weakItems.get().remove(position);
            }
        }
        selectedItems.clear();
        for (EventGroup group : groups){
            if (group.item.isSelected()) {
                position = weakItems.get().indexOf(group.item);
                if (position > -1) {
                    minPosition = Math.min(minPosition, weakItems.get().indexOf(group.item));
                    weakItems.get().remove(position);
                }
            }
        }
        replaceItems(weakItems.get());
    }

    /**
     * Notifies a full removal then a full insertion instead of per-row changes, since regrouping
     * can shift every header position.
     */
    private void replaceItems(ArrayList<EventItem> newItems) {
        if (newItems == null) return;
        int oldCount = items.size();
        items.clear();
        notifyItemRangeRemoved(0, oldCount);
        items.addAll(newItems);
        regroupItems();
        notifyItemRangeInserted(0, items.size());
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops all selections.
        if (!this.editMode) clearSelection();
        a.a();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Flags are cleared on the item objects themselves because those instances stay in items and
     * would still draw as selected; header flags are cleared too.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            for (Long eventId : selectedItems.keySet()) {
                selectedItems.get(eventId).setSelected(false);
            }
            selectedItems.clear();
        }

        if (groups != null) {
            for (EventGroup group : groups){
                group.item.setSelected(false);
            }
        }
    }

    /**
     * Returns the live map, which is null until the first selection.
     */
    public HashMap<Long, EventItem> getSelectedItems() {
        return selectedItems;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * A header row plus the range of event rows after it; position is the header's index in items,
     * and the count is stored on the header item so it survives in items.
     */
    class EventGroup {
        int position;
        EventItem item;

        public EventGroup(EventItem item) {
            this.item = item;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public boolean containsPosition(int _position) {
            return position + getCount() >= _position;
        }

        public int getCount() {
            return item.getCount();
        }

        public void setCount(int count) {
            item.setCount(count);
        }

        public EventItem getItem() {
            return item;
        }
    };

    public interface OnSelectionListener {
        void onSelectionChanged(HashMap<Long, EventItem> selectedItems);

        void onEventClicked(LollipopContent.Event event);

        void onItemClicked(EventItem clickedItem);
    }

    public interface OnEmptyListener {
        void onEmpty();
    };

    /**
     * Header click: flips the header and copies its new state to each row of its group, from the
     * row after the header to header index plus count, capped at the list end. With a header at 0
     * and count 3, rows 1 to 3 change. Each row goes through updateSelection without a group
     * recheck since the header was just set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventItem item = (EventItem) v.getTag();
            item.setSelected(!item.isSelected());
            int groupIndex = items.indexOf(item);
            int end = groupIndex + item.getCount();
            for (int i = groupIndex + 1; i <= Math.min(end, items.size()  - 1); i++) {
                EventItem subItem = items.get(i);
                subItem.setSelected(item.isSelected());
                updateSelection(subItem, false);
            }
            notifyDataSetChanged();
        }
    };

}
