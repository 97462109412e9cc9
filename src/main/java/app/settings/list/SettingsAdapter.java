/*
 * Shows a tree of settings items as a flat RecyclerView list: items holds the visible rows in
 * display order, and itemsById maps ids to items so that callers can update rows by id. Clicking a
 * row with children flips its expanded flag, then toggleExpanded splices its visible descendants
 * in or out and notifies that exact range. Each item's stored type goes through SignalStateMapper
 * to become the view type and is mapped back when holders are created. An optional footerView is
 * added as one extra row at the end. Switch changes reach itemCheckedListener only while the
 * switch is pressed or after suppressCheck has been set by a touch or a row click.
 */
package app.settings.list;

import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.widget.CustomFontTextView.FontWeight;
import com.bumptech.glide.request.RequestOptions;
import mapping.SignalStateMapper;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import com.bumptech.glide.Glide;

public final class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener, View.OnLayoutChangeListener,
        View.OnFocusChangeListener {

    /**
     * Adapter positions index this list directly; the footer, when present, sits at position
     * items.size().
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Keys are item ids, which ListItem takes from the title resource, so items with the same id
     * keep only the last one put. removeChildren does not take entries out, so the ids of
     * collapsed rows still resolve here.
     */
    public HashMap<Integer, ListItem> itemsById = new HashMap<>();

    /**
     * The empty view to add as the last item.
     */
    public View footerView = null;

    /**
     * Must be set before a row is clicked, because onClick calls it unconditionally.
     */
    public ItemClickListener itemClickListener;
    /**
     * Must be set before a switch change is reported, because onCheckedChanged calls it
     * unconditionally.
     */
    public ItemCheckedListener itemCheckedListener;
    /**
     * Only holders created while this is set get it; holders made earlier keep none.
     */
    public EditListener editListener;
    public FocusChangeListener focusChangeListener;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter, and that thread needs a Looper.
     */
    public Handler handler;

    /**
     * Set when a switch is touched or its row is clicked, so that onCheckedChanged reports the
     * change even if the switch is not pressed. It is reset once the change has been reported,
     * and before a bind sets the switch.
     */
    public boolean suppressCheck = false;

    /**
     * Removes the given node's descendants, recursively, from the items.
     */
    public final void removeChildren(TreeNode node, boolean removeSelf) {
        // Descendants are removed at every depth, visible or not; ArrayList.remove on a node that
        // is not in items changes nothing, so hidden nodes do no harm.
        for (int i = 0; i < node.getChildCount(); i++) {
            removeChildren(node.getChild(i), true);
        }

        // toggleExpanded passes false, so the clicked row itself stays in place.
        if (removeSelf) {
            items.remove(node);
        }
    }

    /**
     * Inserts the given node's children, recursively, to the items.
     */
    public final void insertChildren(TreeNode node, int position) {
        // Does nothing unless node is expanded. Each child goes after the parent row and after the
        // visible descendants of earlier children. The recursive call adds grandchildren only if
        // that child is expanded too.
        int insertAt = position;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.expanded) {
                ListItem item = (ListItem) node.getChild(i);
                insertAt++;
                items.add(insertAt, item);
                itemsById.put(item.id, item);

                if (node.getChildCount() > 0) {
                    insertChildren(node.getChild(i), insertAt);
                    // Example: a parent at index 3 whose expanded child A has two children,
                    // followed by child B: A goes to 4, A's children go to 5 and 6, insertAt
                    // becomes 4 + 2 = 6, and B lands at 7.
                    if (node.getChild(i).expanded) {
                        insertAt += countVisible(node.getChild(i));
                    }
                }
            }
        }
    }

    /**
     * Returns the number of visible nodes underneath this one (not including this one).
     */
    public final int countVisible(TreeNode node) {
        // Direct children are counted even when node itself is collapsed, which lets
        // toggleExpanded size the range before removing it. Example: 3 children, one of them
        // expanded with 2 children, gives 3 + 2 = 5.
        int count = node.getChildCount();
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i).expanded) {
                count += countVisible(node.getChild(i));
            }
        }
        return count;
    }

    /**
     * We need to make a list of the TreeNodes, including the roots and their children, so that it
     * can work sensibly with the RecyclerView.
     */
    public final void flattenInto(ArrayList<ListItem> list, ListItem node) {
        // Builds the list in pre-order, parent first, and registers each id as it goes; children
        // of collapsed nodes are skipped with their whole subtree.
        list.add(node);
        itemsById.put(node.id, node);

        if (node.expanded) {
            if (node.getChildCount() > 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    flattenInto(list, (ListItem) node.getChild(i));
                }
            }
        }
    }

    public SettingsAdapter(ArrayList<ListItem> rootItems) {
        super();
        // The items must already be flattened, for example with flattenInto; the handler is
        // created afterwards, so nothing posted during setItems could use it.
        setItems(rootItems);
        handler = new Handler();
    }

    /**
     * Replaces the items with the given list, which must already be flattened, and indexes them
     * by id.
     */
    public final void setItems(ArrayList<ListItem> rootItems) {
        // The caller's list is copied into the existing items list rather than kept, and nothing
        // is notified here.
        this.items.clear();
        this.items.addAll(rootItems);

        this.itemsById.clear();
        for (int i = 0; i < this.items.size(); i++) {
            this.itemsById.put(this.items.get(i).id, this.items.get(i));
        }
    }

    /**
     * Toggle whether or not this TreeNode is expanded.
     */
    public final void toggleExpanded(ListItem item) {
        if (item.getChildCount() > 0) {
            // Looked up before any change, while the row is still at its old position.
            int index = items.indexOf(item);
            // Counted before removal, so the same count serves both directions. Example: a row at
            // index 2 with 3 visible descendants notifies positions 3 to 5.
            int totalChildren = countVisible(item);
            // onClick has already flipped the flag, so true means the row has just been opened.
            if (item.expanded) {
                // Insert the items and update the view
                insertChildren(item, index);
                notifyItemRangeInserted(index + 1, totalChildren);
            } else {
                // Remove the items and update the view
                removeChildren(item, false);
                // Rebinding the row afterwards updates its indicator's selected state.
                notifyItemRangeRemoved(index + 1, totalChildren);
            }

            // Update the indicator.
            notifyItemChanged(index);
        }
    }

    /**
     * Despite its name, this sets the TextItem's text, which is bound as the subtitle; a
     * non-TextItem under this id throws ClassCastException, and an unknown id is ignored.
     */
    public final void setItemTitle(int itemID, String newTitle) {
        if (itemsById.containsKey(itemID)) {
            ((TextItem) itemsById.get(itemID)).text = newTitle;
            refreshItemLater(itemsById.get(itemID));
        }
    }

    /**
     * Updates only the model; the row shows the new state at its next bind.
     */
    public final void setItemChecked(int itemID, boolean checked) {
        if (itemsById.containsKey(itemID)) {
            ((SwitchItem) itemsById.get(itemID)).switchChecked = checked;
        }
    }

    public final void refreshItemLater(final ListItem item) {
        // The index is looked up when the runnable runs, on the handler's thread, so any rows
        // inserted or removed in between are taken into account.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(items.indexOf(item));
            }
        });
    }

    @Override
    public int getItemCount() {
        if (footerView != null) {
            // The footer row has no entry in items.
            return items.size() + 1; // Add 1 for the EmptyViewHolder
        } else {
            return items.size();
        }

    }

    /**
     * Kept apart from the mapped item types, so onCreateViewHolder can recognise the footer.
     */
    private final static int EMPTY_TYPE = 1001;

    @Override
    public int getItemViewType(int position) {
        if ((position == getItemCount() - 1) && footerView != null) {
            return EMPTY_TYPE;    // Only return this for the EmptyViewHolder at the end of the list
        } else {
            // Items with the same stored type share one view type and recycle the same holders.
            return SignalStateMapper.ordinal(items.get(position).type);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Handle the EmptyViewHolder
        if (footerView != null && viewType == EMPTY_TYPE) {
            return new EmptyViewHolder(footerView);
        }

        // Only stored types 1, 2, 4, 5, 6, 7 and 8 have layouts; any other type leaves this null,
        // and the listener setup below then throws.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater;
        View v;

        // The view type is the ordinal of the item type; switch on the item type itself.
        switch (SignalStateMapper.fromOrdinal(viewType)) {
            // Types 5 and 1 share the title layout, and type 5 differs only by the light font set
            // during binding.
            case 5:
            case 1:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_title, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            case 2:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_subtitle, parent, false);
                viewHolder = new SubtitleViewHolder(v);
                break;
            case 4:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_switch, parent, false);
                SwitchViewHolder switchViewHolder = new SwitchViewHolder(v, parent.getContext());
                // The adapter receives every switch change and filters it in onCheckedChanged.
                switchViewHolder.setOnCheckedChangeListener(this);
                switchViewHolder.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Marks that a real touch started; returning false still lets the
                            // switch handle the touch and toggle itself.
                            suppressCheck = true;
                        }
                        return false;
                    }
                });
                viewHolder = switchViewHolder;
                break;
            case 6:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_subtitle_with_icon, parent, false);
                viewHolder = new IconViewHolder2(v);
                break;
            case 7:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_icon, parent, false);
                viewHolder = new IconViewHolder(v);
                break;
            case 8:
                inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.settings_list_item_input, parent, false);
                InputViewHolder inputViewHolder = new InputViewHolder(v);
                viewHolder = inputViewHolder;
                if (editListener != null) {
                    inputViewHolder.editListener = editListener;
                    // Removing first keeps the holder registered as a text watcher at most once.
                    inputViewHolder.inputView.removeTextChangedListener(inputViewHolder);
                    inputViewHolder.inputView.addTextChangedListener(inputViewHolder);
                }
                break;
            default:
                break;
        }
        viewHolder.itemView.setOnClickListener(this);
        // Rows can take focus in touch mode, so the touch handler below can focus them and focus
        // changes reach focusChangeListener.
        viewHolder.itemView.setFocusableInTouchMode(true);
        viewHolder.itemView.setOnFocusChangeListener(this);
        viewHolder.itemView.setOnTouchListener(this);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof EmptyViewHolder) {
            // The footer has no item behind it, so binding stops here before items.get(position)
            // would go past the end.
            int edgeShadowHeightPx = footerView.getLayoutParams().height;
            return;
        } else if (viewHolder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) viewHolder;
            String itemTitle = items.get(position).getTitle();
            titleViewHolder.titleText.setText(itemTitle);

            int textColor = viewHolder.itemView.getContext().getResources()
                    .getColor(R.color.settings_adapter);
            titleViewHolder.titleText.setTextColor(textColor);

            float textSize = titleViewHolder.titleText.getResources()
                    .getDimension(R.dimen.settings_adapter);
            // Both values are in pixels, so the size is reapplied with COMPLEX_UNIT_PX only when
            // it differs, and is not scaled again.
            if (textSize != titleViewHolder.titleText.getTextSize()) {
                titleViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            if (items.get(position).type == 5) {
                // Items of type 5 use the light font
                titleViewHolder.titleText.setTypeface(FontWeight.LIGHT);
            }
        }

        if (viewHolder instanceof IconViewHolder2) {
            IconViewHolder2 holder2 = (IconViewHolder2) viewHolder;
            String itemTitle = items.get(position).getTitle();
            holder2.titleText.setText(itemTitle);
            // The indicator is shown only for rows with children and is selected while the row is
            // expanded.
            boolean visible = items.get(position).getChildCount() > 0;
            holder2.iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            boolean expanded = items.get(position).expanded;
            holder2.iconView.setSelected(expanded);
        }

        // SwitchItem extends TextItem and SwitchViewHolder extends SubtitleViewHolder, so switch
        // rows also get their subtitle text and color set here.
        if (viewHolder instanceof SubtitleViewHolder && items.get(position) instanceof TextItem) {
            TextItem item = (TextItem) items.get(position);
            SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) viewHolder;

            String subtitle = item.text;
            subtitleViewHolder.subtitleText.setText(subtitle);

            int textColor = viewHolder.itemView.getContext().getResources().getColor(item.textColorRes);
            subtitleViewHolder.subtitleText.setTextColor(textColor);
            subtitleViewHolder.setSubtitleVisible(item.visible);

            // Layouts without an icon_view leave this null.
            if (subtitleViewHolder.iconView != null) {
                subtitleViewHolder.iconView.setVisibility(View.GONE);
            }
        }

        if (viewHolder instanceof IconViewHolder && items.get(position) instanceof IconSettingItem) {
            IconSettingItem item = (IconSettingItem) items.get(position);
            IconViewHolder iconViewHolder = (IconViewHolder) viewHolder;

            int iconResourceID = item.iconRes;
            iconViewHolder.defaultIcon = ContextCompat.getDrawable(iconViewHolder.itemView.getContext(), iconResourceID);

            String imageURL = item.text2;
            // The default icon is shown while the URL loads, if loading fails, and when the URL is
            // null, where Glide uses the fallback.
            Glide.with(iconViewHolder.iconView2)
                    .load(imageURL)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(iconViewHolder.defaultIcon)
                    .error(iconViewHolder.defaultIcon)
                    .fallback(iconViewHolder.defaultIcon)
                    .into(iconViewHolder.iconView2);

        }

        if (viewHolder instanceof SwitchViewHolder && items.get(position) instanceof SwitchItem) {
            SwitchItem item = (SwitchItem) items.get(position);
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) viewHolder;

            /**
             * Tag view with itemID for OnCheckedChanged listener to retrieve itemID.
             */
            switchViewHolder.switchView.setTag(item.id);

            // show/hide subtitle and divider.
            switchViewHolder.setSubtitleVisible(item.visible);
            // The divider is shown only when switchEnabled is set; the same flag decides in
            // onClick whether a row click toggles the switch.
            switchViewHolder.dividerView.setVisibility(item.switchEnabled ? View.VISIBLE : View.GONE);
            switchViewHolder.switchView.setVisibility(item.switchVisible ? View.VISIBLE : View.GONE);


            switchViewHolder.onText = null;
            switchViewHolder.offText = null;

            // Update the switch state.
            boolean checked = item.switchChecked;
            // A change made here still reaches onCheckedChanged. suppressCheck is cleared first,
            // so it is ignored unless the switch is pressed.
            if (switchViewHolder.switchView.isChecked() != checked) {
                suppressCheck = false;
                switchViewHolder.switchView.setChecked(checked);
            }
            switchViewHolder.switchView.setText(checked ? switchViewHolder.onText :
                    switchViewHolder.offText);
        }

        if (viewHolder instanceof InputViewHolder) {
            // Input rows must hold an ActionItem, or this cast throws.
            ActionItem item = (ActionItem) items.get(position);
            InputViewHolder inputViewHolder = (InputViewHolder) viewHolder;

            if (item.label != null)
                inputViewHolder.titleView.setText(item.label);

            // pending gives a one-time focus request and is cleared, so later rebinds do not steal
            // focus again.
            if ((item).pending) {
                inputViewHolder.inputView.requestFocus();
                item.pending = false;
            }
        }
        float leftPadding = 0f;

        // Resets the left padding to 0 on every bind and keeps the other sides.
        viewHolder.itemView.setPadding((int) leftPadding, viewHolder.itemView.getPaddingTop(),
                viewHolder.itemView.getPaddingRight(), viewHolder.itemView.getPaddingBottom());
        // onClick reads the item back from this tag.
        viewHolder.itemView.setTag(items.get(position));
        viewHolder.itemView.setId(items.get(position).id);
    }

    /**
     * OnClick listener for entire content view.
     */
    @Override
    public void onClick(View view) {
        // The tag is the item stored at bind time.
        TreeNode node = (TreeNode) view.getTag();
        // When switchEnabled is false, a row click toggles the switch, and suppressCheck is set
        // first so that onCheckedChanged reports the change even though the switch is not pressed;
        // itemClickListener is not called in that case.
        if (node instanceof SwitchItem && !((SwitchItem) node).switchEnabled) {
            suppressCheck = true;
            ((SwitchCompat) view.findViewById(R.id.switch_view2)).toggle();
        } else {
            // Toggle "expanded" (if it has children)
            if (node instanceof ListItem && node.getChildCount() > 0) {
                ((ListItem) node).expanded = !((ListItem) node).expanded;
                // The flag is flipped first because toggleExpanded reads the new value to choose
                // between inserting and removing.
                toggleExpanded((ListItem) view.getTag());
            }

            // Called for every other click, including rows that have just expanded or collapsed.
            itemClickListener.onItemClick((ListItem) node);
        }
    }

    /**
     * OnLayoutChangeListener interface for main view.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int height = v.getHeight();
    }

    @Override
    public void onFocusChange(View v, boolean b) {
        // Optional; focus changes are dropped while no listener is set.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, b);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Changes made by a bind are ignored, because bind clears suppressCheck before setChecked.
        // Example: a row click on a row whose switchEnabled is false sets suppressCheck, toggles,
        // is reported here, and then clears it.
        if (compoundButton.isPressed() || suppressCheck) {
            // The tag holds the item id, which bind sets before it calls setChecked, so it is
            // present when a change arrives.
            int viewID = (int) compoundButton.getTag();

            items.indexOf(itemsById.get(viewID));

            // Notify the listener about this change.
            itemCheckedListener.onItemChecked((SwitchItem) itemsById.get(viewID), value);

            // Reset suppressCheck for later changes.
            suppressCheck = false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Focusing on touch down lets focusChangeListener hear about it; returning false
            // leaves click handling to run as usual.
            view.requestFocus();
        }

        return false;
    }


    /**
     * Interface definition for a callback to be invoked when a {@link ListItem} in this list
     * is clicked.
     */
    public interface ItemClickListener {
        void onItemClick(ListItem item);
    }

    /**
     * Interface definition for a callback to be invoked when a {@link SwitchItem} in this list
     * is checked/unchecked.
     */
    public interface ItemCheckedListener {
        void onItemChecked(SwitchItem item, boolean value);
    }

    public void setItemOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemOnFocusChangeListener(FocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public interface EditListener {
        void afterEditChanged(CharSequence s);
    }

    public interface FocusChangeListener {
        void onFocusChange(View itemView, boolean gainFocus);
    }
}
