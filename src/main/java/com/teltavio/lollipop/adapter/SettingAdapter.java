/*
 * Displays a tree of setting items as one flat RecyclerView list, with an optional footer row at
 * the end. The `items` list holds the visible rows in display order, and `itemsById` finds items
 * by id for the public setters. Each setter changes the item model and then calls postItemChanged,
 * which posts the refresh to a Handler instead of notifying at once. Clicking an expandable row
 * flips its expanded flag, and toggleChildren then splices its descendants into `items` or takes
 * them out. The adapter itself is the click, focus, touch and switch-check listener for every row,
 * and it passes events on to the registered callbacks.
 */
package com.teltavio.lollipop.adapter;

import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.adapter.item.AccountInfoItem;
import com.teltavio.lollipop.adapter.item.ExpandableItem;
import com.teltavio.lollipop.adapter.item.EditItem;
import com.teltavio.lollipop.adapter.item.NormalItem;
import com.teltavio.lollipop.adapter.item.SettingSwitchItem;
import com.teltavio.lollipop.adapter.item.SettingItem;
import com.teltavio.lollipop.adapter.viewholder.ListHolder;
import com.teltavio.lollipop.adapter.viewholder.SettingAccountVH;
import com.teltavio.lollipop.adapter.viewholder.SettingEditVH;
import com.teltavio.lollipop.adapter.viewholder.SettingNormalItemVH;
import com.teltavio.lollipop.adapter.viewholder.SettingSwitchVH;
import com.teltavio.lollipop.adapter.viewholder.SettingTitleExpandableVH;
import com.teltavio.lollipop.adapter.viewholder.SettingTitleVH;
import com.teltavio.lollipop.settings.SettingConfig.SettingItemType;
import com.teltavio.lollipop.widget.CustomFontTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for setting items, supporting multiple view types.
 */
public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnLayoutChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = SettingAdapter.class.getSimpleName();

    private ArrayList<SettingItem> items = new ArrayList<>();
    /**
     * Holds every item ever added by setItems, insertChildren or flattenInto, keyed by id. For
     * duplicate ids the last item put wins. removeChildren does not take entries out, so collapsed
     * children can still be found by id.
     */
    private HashMap<Integer, SettingItem> itemsById = new HashMap<>();
    private View footerView = null;
    private Handler handler;
    /**
     * Set on ACTION_DOWN over a switch, or when a row click toggles the switch. Cleared once
     * onCheckedChanged has handled a change, so changes made while binding are not reported as the
     * user's.
     */
    private boolean userTouchingSwitch = false;

    private OnItemClickListener itemClickListener;
    private OnSwitchCheckedListener checkedListener;
    private OnItemFocusChangeListener focusListener;
    private OnEditTextChangedListener editListener;

    /**
     * Space still free below the rows, used to stretch the footer. setRecyclerHeight sets it, and
     * onLayoutChange takes off each row's growth in height.
     */
    private int recyclerHeight = 0;
    private boolean heightAdjustEnabled = false;

    /**
     * The Handler has no argument, so it binds to the looper of the constructing thread, and
     * postItemChanged runs its refreshes there.
     */
    public SettingAdapter(ArrayList<SettingItem> items) {
        setItems(items);
        handler = new Handler();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list have
     * no effect. Only the given items are mapped, not their children, and no notify is sent.
     */
    public void setItems(ArrayList<SettingItem> items) {
        this.items.clear();
        this.items.addAll(items);
        // Add to map
        itemsById.clear();
        for (int i = 0; i < this.items.size(); i++) {
            itemsById.put(this.items.get(i).getId(), this.items.get(i));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view type for the footer view
        if (position == getItemCount() - 1 && footerView != null) return 1001;
        // The view type is the ordinal of the item's SettingItemType, and onCreateViewHolder maps
        // it back with SettingItemType.valueOf. With 3 items and a footer, the count is 4 and
        // position 3 gets 1001.
        return items.get(position).getType().ordinal();
    }

    /**
     * Adding a footer where there was none is an insertion at the new last position: with 5 items
     * the count becomes 6, so position 5 is inserted. Replacing or removing a footer refreshes the
     * whole list.
     */
    public void setFooterView(View footerView) {
        final boolean hadFooter = this.footerView != null;
        this.footerView = footerView;
        if (this.footerView != null && !hadFooter) notifyItemInserted(getItemCount() - 1);
        else notifyDataSetChanged();
    }

    public void setRecyclerHeight(int height) {
        Log.d(TAG, "setRecyclerHeight height:" + height);
        recyclerHeight = height;
    }

    public void setHeightAdjustEnabled(boolean heightAdjustEnabled) {
        this.heightAdjustEnabled = heightAdjustEnabled;
    }

    /**
     * Ids not in the map are ignored, and the new title shows once the posted refresh runs.
     */
    public void setItemText(int ID, String text) {
        if (itemsById.containsKey(ID)) {
            itemsById.get(ID).setTitle(text);
            postItemChanged(itemsById.get(ID));
        }
    }

    /**
     * The id must belong to a NormalItem, or the cast throws ClassCastException.
     */
    public void setItemValue(int ID, String text) {
        if (itemsById.containsKey(ID)) {
            ((NormalItem) itemsById.get(ID)).setSubtitle(text);
            postItemChanged(itemsById.get(ID));
        }
    }

    /**
     * Posts no refresh, so the switch shows the new state only the next time its row is bound.
     */
    public void setSwitchCheckedSilently(int ID, boolean on) {
        if (itemsById.containsKey(ID))
            ((SettingSwitchItem)itemsById.get(ID)).setCheckedSilently(on);
    }

    public void setNormalItemEnabled(int ID, boolean enabled) {
        if (itemsById.containsKey(ID)) {
            ((NormalItem)itemsById.get(ID)).setEnabled(enabled);
            postItemChanged(itemsById.get(ID));
        }
    }

    public void setNormalItemOption(int ID, boolean option) {
        if (itemsById.containsKey(ID)) {
            ((NormalItem)itemsById.get(ID)).setOption(option);
            postItemChanged(itemsById.get(ID));
        }
    }

    /**
     * Expects the parent's expanded flag to be flipped already, as onClick does. The count is
     * taken before the list changes, so it matches the rows being inserted or removed. For
     * example, a parent at index 2 with 3 children, one of them expanded with 2 children, gives 5
     * rows at positions 3 to 7. The parent row is refreshed last so its expand icon shows the new
     * state.
     */
    public void toggleChildren(SettingItem parent) {
        if (parent.getChildCount() > 0) {
            final int index = items.indexOf(parent);
            final int childrenCount = countVisibleDescendants((ExpandableItem) parent);
            if (parent.isExpanded()) {
                insertChildren((ExpandableItem) parent, index);
                notifyItemRangeInserted(index + 1, childrenCount);
            } else {
                removeChildren((ExpandableItem) parent, false);
                notifyItemRangeRemoved(index + 1, childrenCount);
            }
            notifyItemChanged(index);
        }
    }

    /**
     * Inserts the children in depth-first order right after the parent. `inserted` counts the
     * descendant rows already placed for earlier siblings, which shifts each later child. Example:
     * parent at 2, child A expanded with 2 children, then child B. A goes to 3, A's children to 4
     * and 5, and B to 2+1+1+2 = 6. The recursive call adds nothing for a collapsed child, because
     * its loop checks that child's own expanded flag.
     */
    private void insertChildren(ExpandableItem parentNode, int parentIndex) {
        int inserted = 0;
        for (int i = 0; i < parentNode.getChildCount(); i++)
            if (parentNode.isExpanded()) {
                int index = parentIndex + i + 1 + inserted;
                SettingItem item = (SettingItem) parentNode.getChild(i);
                items.add(index, item);
                // Put into HashMap
                itemsById.put(item.getId(), item);
                // Add children recursively
                if (parentNode.getChildCount() > 0)
                    insertChildren((ExpandableItem) parentNode.getChild(i), index);
                if (((ExpandableItem) parentNode.getChild(i)).isExpanded())
                    inserted += countVisibleDescendants((ExpandableItem) parentNode.getChild(i));
            }
    }

    /**
     * Removes all descendants whether they are visible or not. items.remove(Object) just returns
     * false for rows that are absent. The top-level call passes false, so the parent row stays.
     */
    private void removeChildren(ExpandableItem parentNode, boolean includeParent) {
        for (int i = 0; i < parentNode.getChildCount(); i++)
            removeChildren((ExpandableItem) parentNode.getChild(i), true);
        if (includeParent)
            items.remove(parentNode);
    }

    /**
     * The instanceof check also turns away unknown ids, because a missing key yields null. Unlike
     * setSwitchCheckedSilently, this uses setChecked and posts a refresh.
     */
    public void setSwitchCheckedAndRefresh(int ID, boolean on) {
        SettingItem item = itemsById.get(ID);
        if (item instanceof SettingSwitchItem) {
            ((SettingSwitchItem)item).setChecked(on);
            postItemChanged(item);
        }
    }

    /**
     * Only sets a flag. onBindViewHolder requests focus on the next bind and then clears the flag.
     */
    public void requestEditFocus(int ID) {
        SettingItem item = itemsById.get(ID);
        if (item instanceof EditItem) {
            ((EditItem) item).setFocusRequested(true);
            postItemChanged(item);
        }
    }

    /**
     * Counts all direct children whatever the parent's own state, and adds the descendants only of
     * children that are expanded.
     */
    private int countVisibleDescendants(ExpandableItem parentNode) {
        int count = parentNode.getChildCount();
        for (int i = 0; i < parentNode.getChildCount(); i++)
            if (((ExpandableItem) parentNode.getChild(i)).isExpanded())
                count += countVisibleDescendants((ExpandableItem) parentNode.getChild(i));
        return count;
    }

    public void refreshItem(int itemID) {
        if (itemsById.containsKey(itemID))
            postItemChanged(itemsById.get(itemID));
    }

    public void postItemChanged(final SettingItem item) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The position is looked up when the runnable runs, so it reflects list changes
                // made since it was posted.
                notifyItemChanged(items.indexOf(item));
            }
        });
    }

    /**
     * Rebuilds the list by walking each current row depth-first and placing the children of
     * expanded items right after them. Every visited item is also registered in `itemsById`.
     */
    public void flattenItems() {
        ArrayList<SettingItem> tempItems = new ArrayList<>();
        for (SettingItem item : items) flattenInto(tempItems, item);
        items.clear();
        items.addAll(tempItems);
        super.notifyDataSetChanged();
    }

    /**
     * Pre-order walk: the item is added before its children, and children of collapsed items are
     * skipped.
     */
    private void flattenInto(ArrayList<SettingItem> newItems, SettingItem item) {
        newItems.add(item);
        itemsById.put(item.getId(), item);
        if (item.isExpanded() && item.getChildCount() > 0)
            for (int i = 0; i < item.getChildCount(); i++)
                flattenInto(newItems, (SettingItem) ((ExpandableItem) (item)).getChild(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (footerView != null && viewType == 1001) {
            // Every footer holder wraps the same single footer view and gets none of the row
            // listeners set below.
            return new ListHolder(footerView);
        }
        switch (SettingItemType.valueOf(viewType)) {
            // Both types share one layout. onBindViewHolder tells them apart by giving SUB_TITLE
            // the light typeface.
            case SUB_TITLE:
            case CATEGORY:
                View categoryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_category, parent, false);
                vh = new SettingTitleVH(categoryView);
                break;
            case NORMAL:
                View normalView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_normal, parent, false);
                vh = new SettingNormalItemVH(normalView);
                break;
            case SWITCH:
                View switchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_switch, parent, false);
                vh = new SettingSwitchVH(switchView, parent.getContext());
                ((SettingSwitchVH) vh).setOnCheckedChangeListener(SettingAdapter.this);
                ((SettingSwitchVH) vh).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            userTouchingSwitch = true;
                        // Returning false lets the switch still handle the touch and toggle
                        // itself.
                        return false;
                    }
                });
                break;
            case TITLE_EXTEND:
                View extendView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_category_expand, parent, false);
                vh = new SettingTitleExpandableVH(extendView);
                break;
            case ACCOUNT_INFO:
                View accountInfoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_account, parent, false);
                vh = new SettingAccountVH(accountInfoView);
                break;
            case EDIT:
                View editView = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_edit, parent, false);
                vh = new SettingEditVH(editView);
                ((SettingEditVH) vh).setTextChangedListener(editListener);
                break;
        }
        vh.itemView.setOnClickListener(this);
        // Set focus for touch event
        vh.itemView.setFocusableInTouchMode(true);
        vh.itemView.setOnFocusChangeListener(this);
        // onTouch moves focus on ACTION_DOWN, so a row that is focusable in touch mode is already
        // focused when the tap ends, and the click still fires on the first tap.
        vh.itemView.setOnTouchListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Stretch footer to the remaining recycler height
        if (holder instanceof ListHolder) {
            final int height = footerView.getLayoutParams().height;
            // The footer grows to the remaining height but is never made smaller than its own
            // layout height. It returns early, so the footer gets no padding, tag or id.
            if (heightAdjustEnabled && recyclerHeight > height) {
                footerView.getLayoutParams().height = recyclerHeight;
            }
            return;
        }
        if (holder instanceof SettingTitleVH) {
            ((SettingTitleVH) holder).setTitle(items.get(position).getTitle());
            ((SettingTitleVH) holder).setTextSizeLevel(items.get(position).getDegree());
            if (items.get(position).getType() == SettingItemType.SUB_TITLE)
                ((SettingTitleVH) holder).setTypeface(CustomFontTextView.FontWeight.LIGHT);
        }
        if (holder instanceof SettingTitleExpandableVH) {
            ((SettingTitleExpandableVH) holder).setTitle(items.get(position).getTitle());
            ((SettingTitleExpandableVH) holder).setExpandIconVisible(items.get(position).getChildCount() > 0);
            ((SettingTitleExpandableVH) holder).setExpanded(items.get(position).isExpanded());
        }
        // Both the holder type and the item type are checked, so a mismatched pair is simply not
        // bound here.
        if (holder instanceof SettingNormalItemVH && items.get(position) instanceof NormalItem) {
            NormalItem normalItem = (NormalItem) items.get(position);
            ((SettingNormalItemVH) holder).setSubtitle(normalItem.getSubtitle());
            ((SettingNormalItemVH) holder).setSubtitleColor(holder.itemView.getContext().getResources().getColor(normalItem.getSubtitleColorRes()));
            ((SettingNormalItemVH) holder).setSubtitleVisible(normalItem.isSubtitleVisible());
            ((SettingNormalItemVH) holder).setAlertIconVisible(normalItem.isAlertIconVisible());
        }
        if (holder instanceof SettingAccountVH && items.get(position) instanceof AccountInfoItem) {
            AccountInfoItem item = (AccountInfoItem) items.get(position);
            ((SettingAccountVH) holder).setTitle(item.getName());
            ((SettingAccountVH) holder).loadAvatar(holder.itemView.getContext(), item.getAvatarUrl());
        }
        // setPosition is given the item id, not the adapter position. onCheckedChanged reads the
        // switch's tag as an item id.
        if (holder instanceof SettingSwitchVH && items.get(position) instanceof SettingSwitchItem) {
            SettingSwitchItem item = (SettingSwitchItem) items.get(position);
            ((SettingSwitchVH) holder).setPosition(item.getId());
            ((SettingSwitchVH) holder).setSubtitleVisible(item.isSubtitleVisible());
            ((SettingSwitchVH) holder).setDividerVisible(item.isDividerVisible());
            ((SettingSwitchVH) holder).setSwitchVisible(item.isSwitchVisible());
            ((SettingSwitchVH) holder).setCheckedText(item.getCheckedText());
            ((SettingSwitchVH) holder).setUncheckedText(item.getUncheckedText());
            ((SettingSwitchVH) holder).setCheckedState(item.isChecked());
        }
        if (holder instanceof SettingEditVH) {
            EditItem item = (EditItem) items.get(position);
            ((SettingEditVH) holder).setHint(item.getHint());
            ((SettingEditVH) holder).setError(item.getError());
            ((SettingEditVH) holder).setText(item.getText());
            // The flag is cleared after focus is requested, so a later rebind of the same row does
            // not take focus again.
            if (item.isFocusRequested()) {
                // Request focus
                ((SettingEditVH) holder).requestEditFocus();
                // Reset value
                item.setFocusRequested(false);
            }
        }
        // Set start padding according to degree
        float paddingLevel = 0;
        // Start padding is the degree dimension times the item's degree. With a 16px dimension and
        // degree 2, it is 32px. Degree 0 gives 0, which replaces any left padding from the layout
        // while top, right and bottom are kept.
        if (items.get(position).getDegree() != 0)
            paddingLevel = holder.itemView.getContext().getResources().getDimension(R.dimen.lollipop_table_item_degree_padding)
                    * items.get(position).getDegree();
        holder.itemView.setPadding((int) paddingLevel, holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());

        // Set Tag for view
        holder.itemView.setTag(items.get(position));
        // Set ID for view
        holder.itemView.setId(items.get(position).getId());
        // Set OnLayoutListener
        if (heightAdjustEnabled)
            holder.itemView.addOnLayoutChangeListener(this);
    }

    /**
     * The footer, when set, always sits one position past the last item.
     */
    @Override
    public int getItemCount() {
        // Plus one for footer view
        if (footerView != null) return items.size() + 1;
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder to the bound item.
        ExpandableItem parent = (ExpandableItem) v.getTag();
        if (parent instanceof SettingSwitchItem) {
            // A switch row without a divider treats a tap anywhere as a switch toggle. It marks
            // the change as the user's and returns before the expand logic and the click callback.
            if (!((SettingSwitchItem) parent).isDividerVisible()) {
                // Click on view with switch, which should toggle switch
                userTouchingSwitch = true;
                SwitchCompat tempSwitch = (SwitchCompat) v.findViewById(R.id.item_switch);
                tempSwitch.toggle();
                return;
            }
        }
        if (parent instanceof SettingItem) {
            if (parent.getChildCount() > 0) {
                parent.setExpanded(!parent.isExpanded());
                toggleChildren((SettingItem) v.getTag());
            }
        }
        // There is no null check, so setItemOnClickListener must be called before any row can be
        // clicked.
        itemClickListener.onClick((SettingItem) parent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only handle checked change for user click
        if (!buttonView.isPressed() && !userTouchingSwitch) return;
        int ID = (int) buttonView.getTag();
        // The index is the item's current position in the list. The last argument is always true
        // from this call, and checkedListener must already be set.
        checkedListener.onSwitchChecked(items.indexOf(itemsById.get(ID)), (SettingSwitchItem) itemsById.get(ID), isChecked, true);
        userTouchingSwitch = false;
    }

    public void setItemOnClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Move focus to the touched view
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            v.requestFocus();
        // Returning false lets normal click handling go on after the focus change.
        return false;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Takes off the change in row height. For example, a row first laid out from 0 to 120px
        // lowers a recyclerHeight of 1000 to 880, which is what the footer then stretches to.
        recyclerHeight -= (bottom - top) - (oldBottom - oldTop);
    }

    public void setItemOnCheckedListener(OnSwitchCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    public void setEditListener(OnEditTextChangedListener editListener) {
        this.editListener = editListener;
    }

    public void setItemOnFocusChangeListener(OnItemFocusChangeListener listener) {
        focusListener = listener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The focus callback is optional, so it is null-checked here, unlike the click and switch
        // callbacks.
        if (focusListener != null) focusListener.onItemFocusChanged(v, hasFocus);
    }

    /******************************* Callback **********************************/
    public interface OnItemClickListener {
        void onClick(SettingItem item);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChanged(View view, boolean focused);
    }

    public interface OnSwitchCheckedListener {
        /**
         * As called from onCheckedChanged, index comes from the adapter's current list and
         * isUserActive is true.
         */
        void onSwitchChecked(int index, SettingSwitchItem item, boolean isChecked, boolean isUserActive);
    }

    public interface OnEditTextChangedListener {
        /**
         * Handed to each edit row holder when it is created.
         */
        void onEditTextChanged(SettingEditVH holder, CharSequence s, int start, int before, int count);
    }
    /******************************************************************************/
}
