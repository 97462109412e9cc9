/*
 * Finds a screen's action bar views once, in the constructor, and then lets screens set icons,
 * texts, listeners, visibility and the title through setters that check their view first; many
 * setters are aliases of one another. The camera picker reads uid and name pairs from the camera
 * table into two parallel lists and shows the names in a modal popup under an anchor. selectCamera
 * then maps a tapped position back to a uid, stores it and raises cameraChanged until the screen
 * clears it. showCameraList must run before selectCamera, because only it fills the lists.
 */
package com.teltavio.lollipop;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.teltavio.lollipop.provider.LollipopContent;

import app.media.AppUtils;

import java.util.ArrayList;

/**
 * The older screens' action bar: left and right actions, a title, and a title that can open a
 * list of the user's cameras. The selected camera is the "current_camera_uid" preference, as in
 * app.camera.dialog.ActionBarController. Views missing from a screen's layout are skipped.
 */
public class ActionBarHelper {
    private final Context context;
    private final View root;
    private final View leftAction;
    private final ImageView leftIcon;
    private final TextView leftText;
    private final View rightAction;
    private final ImageView rightIcon;
    private final TextView rightText;
    private final View titleContainer;
    private final TextView titleText;
    private final ImageView titleArrow;
    /**
     * Parallel lists filled by showCameraList: index i of cameraNames is the name of the camera
     * whose uid is at index i of cameraUids.
     */
    private final ArrayList<String> cameraUids = new ArrayList<>();
    private final ArrayList<String> cameraNames = new ArrayList<>();
    /**
     * Stays null until the first showCameraList; each later call dismisses the old popup and
     * replaces it.
     */
    private ListPopupWindow cameraList;
    private AdapterView.OnItemClickListener cameraItemClickListener;
    /**
     * Set by selectCamera only when the chosen uid differs from the stored one; it stays true
     * until setCameraChanged(false).
     */
    private boolean cameraChanged;

    public ActionBarHelper(Context context, View view) {
        this.context = context;
        this.root = view;
        // findViewById returns null for an id the layout lacks, so any of these fields can be
        // null, which is why every method tests its view before using it.
        this.leftAction = view.findViewById(R.id.action_bar_left_item);
        this.leftIcon = view.findViewById(R.id.action_bar_left_item_icon);
        this.leftText = view.findViewById(R.id.action_bar_left_item_text);
        this.rightAction = view.findViewById(R.id.action_bar_right_item);
        this.rightIcon = view.findViewById(R.id.action_bar_right_item_icon);
        this.rightText = view.findViewById(R.id.action_bar_right_item_text);
        this.titleContainer = view.findViewById(R.id.baseTitle);
        this.titleText = view.findViewById(R.id.baseActionBarTitle);
        this.titleArrow = view.findViewById(R.id.baseTitleArrow);
        // The screens that hand this helper one click listener tell its two items apart by these ids.
        if (leftAction != null) leftAction.setId(R.id.left_action);
        if (rightAction != null) rightAction.setId(R.id.right_action);
    }

    public Context getContext() {
        return context;
    }

    public int getViewId() {
        return root.getId();
    }

    public View getActionLayout() {
        return root;
    }

    public View getCustomView() {
        return root;
    }

    public View getCameraView() {
        // Falls back to the whole bar when there is no title container, so callers always get a
        // view to anchor the camera list to.
        return titleContainer != null ? titleContainer : root;
    }

    public View getLeftActionView() {
        return leftAction;
    }

    public View getRightActionView() {
        return rightAction;
    }

    public String getTitle() {
        // Returns an empty string, not null, when the layout has no title view.
        return titleText != null ? titleText.getText().toString() : "";
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    public void setTitleResource(int resId) {
        setTitle(resId);
    }

    public void setTitleResId(int resId) {
        setTitle(resId);
    }

    public void setTitleColor(int color) {
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    public void showTitleArrow(boolean show) {
        if (titleArrow != null) {
            titleArrow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private static void showIcon(ImageView icon, TextView text, int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            // INVISIBLE keeps the hidden text's space in the layout, unlike GONE.
            text.setVisibility(View.INVISIBLE);
        }
    }

    public void setLeftActionIcon(int resId) {
        showIcon(leftIcon, leftText, resId);
    }

    public void setLeftIcon(int resId) {
        setLeftActionIcon(resId);
    }

    public void setLeftActionImage(int resId) {
        setLeftActionIcon(resId);
    }

    public void setLeftActionImageResource(int resId) {
        setLeftActionIcon(resId);
    }

    public void setRightActionIcon(int resId) {
        showIcon(rightIcon, rightText, resId);
    }

    public void setRightActionImageResource(int resId) {
        setRightActionIcon(resId);
    }

    public void setRightActionDrawable(int resId) {
        setRightActionIcon(resId);
    }

    public void setRightActionText(int resId) {
        if (rightIcon != null) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
        if (rightText != null) {
            rightText.setText(resId);
            rightText.setVisibility(View.VISIBLE);
        }
    }

    private static void setListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
            // setOnClickListener turns clickable on even for a null listener, so the flag is set
            // again afterwards: a null listener leaves the view not clickable.
            view.setClickable(listener != null);
        }
    }

    public void setLeftActionClickListener(View.OnClickListener listener) {
        setListener(leftAction, listener);
    }

    public void setRightActionClickListener(View.OnClickListener listener) {
        setListener(rightAction, listener);
    }

    /** A title listener also shows the arrow that says the title opens something. */
    public void setTitleClickListener(View.OnClickListener listener) {
        setListener(titleContainer, listener);
        showTitleArrow(listener != null);
    }

    public void setLeftActionVisible(boolean visible) {
        if (leftAction != null) {
            // INVISIBLE, not GONE, so the hidden item keeps its place in the bar.
            leftAction.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void showBackButton(boolean show) {
        setLeftActionVisible(show);
    }

    public void setHomeAsUp(boolean homeAsUp) {
        setLeftActionVisible(homeAsUp);
    }

    public void setRightActionVisible(boolean visible) {
        if (rightAction != null) {
            rightAction.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setRightActionEnabled(boolean enabled) {
        if (rightAction != null) {
            rightAction.setEnabled(enabled);
            // A disabled item is dimmed to 40% opacity, and it also stops taking clicks.
            rightAction.setAlpha(enabled ? 1f : 0.4f);
        }
    }

    /** Ends the busy state of the title: the title can be tapped again. */
    public void setRefreshing(boolean refreshing) {
        if (titleContainer != null) {
            titleContainer.setEnabled(!refreshing);
        }
    }

    public String getSelectedCameraUid() {
        // Reads the current_camera_uid preference through AppUtils.
        return AppUtils.getCurrentCameraUid(context);
    }

    public String getCameraUid() {
        return getSelectedCameraUid();
    }

    public void setOnSelectCameraItemClickListener(AdapterView.OnItemClickListener listener) {
        // Must be set before showCameraList, which hands it to the popup it builds; a later call
        // does not reach a popup that is already open.
        this.cameraItemClickListener = listener;
    }

    /** Opens, under the anchor, the names of the cameras on this device; a tap goes to the listener set above. */
    public void showCameraList(View anchor) {
        // Cleared first so that a repeated call does not append duplicates.
        cameraUids.clear();
        cameraNames.clear();
        // The projection order fixes the column indexes read below: 0 is the uid, 1 is the name.
        Cursor cursor = context.getContentResolver().query(LollipopContent.BabyCamera.sCameraUri,
                new String[]{"uid", "name"}, null, null, null);
        // A null cursor leaves both lists empty, and the popup is still shown with no rows.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cameraUids.add(cursor.getString(0));
                    cameraNames.add(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        // Dismisses the popup from an earlier call before the reference is replaced, so two lists
        // are never left open.
        setCameraListVisible(false);
        cameraList = new ListPopupWindow(context);
        cameraList.setAnchorView(anchor);
        cameraList.setModal(true);
        // The adapter is built over cameraNames, so popup position n is index n of both lists.
        cameraList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, cameraNames));
        cameraList.setOnItemClickListener(cameraItemClickListener);
        cameraList.show();
    }

    public void showCameraSelector(View anchor) {
        showCameraList(anchor);
    }

    public void setCameraListVisible(boolean visible) {
        if (cameraList == null) {
            return;
        }
        if (visible) {
            cameraList.show();
        } else {
            cameraList.dismiss();
        }
    }

    /** Makes the camera at this position of the open list the current one, shows its name and closes the list. */
    public void selectCamera(int position) {
        // An out-of-range position stores nothing but still closes the popup. For example, with 3
        // cameras, position 3 or -1 fails this check.
        if (position >= 0 && position < cameraUids.size()) {
            String uid = cameraUids.get(position);
            // Only a real change is saved and flagged. If "a" is stored and the row for "a" is
            // tapped again, only the title is refreshed.
            if (!uid.equals(getSelectedCameraUid())) {
                AppUtils.saveString(context, "current_camera_uid", uid);
                cameraChanged = true;
            }
            setTitle(cameraNames.get(position));
        }
        setCameraListVisible(false);
    }

    public boolean isCameraChanged() {
        return cameraChanged;
    }

    /**
     * Clearing the flag that selectCamera raises is left to the caller.
     */
    public void setCameraChanged(boolean changed) {
        this.cameraChanged = changed;
    }
}
