/*
 * Builds the top-level settings list in a RecyclerView and opens the screen that matches a tapped
 * entry. The entries come from one of two resource arrays, chosen by whether the user has a
 * camera; the assembly and about entries get sub-entries from their own arrays. onResume rebuilds
 * the list when the camera count in preferences no longer matches the last known state. onClick
 * maps the tapped item's title string id to an Intent for the matching activity, adding web view
 * titles and urls or a guide type where needed.
 */
package com.teltavio.lollipop.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltavio.lollipop.ActionBarBaseFragment;
import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.analytics.Analytics;
import com.teltavio.lollipop.adapter.SettingAdapter;
import com.teltavio.lollipop.adapter.item.SettingItem;
import app.settings.list.ListItem;
import com.teltavio.lollipop.util.CameraListManager;
import com.teltavio.lollipop.util.LinkUtils;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.parse.ParseUser;

import java.util.ArrayList;

/**
 * Top-level settings list.
 */
public class SettingsFragment extends ActionBarBaseFragment implements
        SettingAdapter.OnItemClickListener {

    private static final String TAG = "SettingsFragment";

    public RecyclerView recyclerView;
    /**
     * onResume uses the adapter again to redraw the list after a rebuild.
     */
    public SettingAdapter adapter;

    private ActionBarHelper actionBar;

    private View rootView;
    private ArrayList<SettingItem> items;

    /**
     * True when the user owns or shares a camera at view creation; onResume later compares it with
     * the camera count from preferences.
     */
    private boolean hasOwnCamera = false;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_settings_main, container,
                false);

        super.onCreate(savedInstanceState);

        // The camera check must run before buildItems, because it chooses which resource array is
        // loaded.
        hasOwnCamera = CameraListManager.Companion.getInstance().hasOwnedCamera()
                || CameraListManager.Companion.getInstance().hasSharedCamera();

        items = new ArrayList<SettingItem>();
        buildItems(hasOwnCamera);

        recyclerView = (RecyclerView) rootView
                .findViewById(R.id.settings_main_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Create divider
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());

        // Set divider drawable
        itemDecoration.setDrawable(getActivity().getResources().getDrawable(
                R.drawable.shape_divider));

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter(items);
        adapter.setItemOnClickListener(this);
        recyclerView.setAdapter(adapter);

        actionBar = getActionBar();
        actionBar.setLeftActionVisible(false);
        actionBar.setTitleResId(R.string.settings_action_bar_title);

        // Tracked each time the view is built, not once per fragment instance.
        Analytics.getInstance().track("entering");

        return rootView;
    }

    private void buildItems(boolean hasCamera) {
        items.clear();
        // Each element of the chosen array is a string resource id; it is passed to SettingItem,
        // and onClick later reads it back through getTitleResId to choose the target screen.
        TypedArray ta = getResources().obtainTypedArray(hasCamera?R.array.setting_item_array : R.array.setting_no_camera_item_array);
        for (int i = 0; i < ta.length(); i++) {
            // A missing entry yields 0, which matches no case below and produces an item without
            // sub-entries.
            int resId = ta.getResourceId(i, 0);
            SettingItem settingItem = new SettingItem(getActivity(), resId, ListItem.Style.TITLE_EXTEND);

            TypedArray subTa = null;
            // Only the assembly and about entries carry sub-entries, each read from its own array.
            switch(resId) {
                case R.string.settings_assembly:
                    subTa = getResources().obtainTypedArray(R.array.setting_assembly_item_array);
                    settingItem.setSubItems(getActivity(), subTa);
                    break;
                case R.string.settings_about:
                    subTa = getResources().obtainTypedArray(R.array.setting_about_item_array);
                    settingItem.setSubItems(getActivity(), subTa);
                    break;
            }
            items.add(settingItem);
        }
        // The outer TypedArray is recycled once all items are built.
        ta.recycle();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The list is rebuilt and redrawn only when having a camera has changed, for example when
        // the first camera was added while this screen was in the background.
        boolean hasCameraNow = PreferenceUtils.getCameraCount(context) > 0;
        Log.d(TAG, "onResume, hasOwnCamera = " + hasOwnCamera);
        if (hasOwnCamera != hasCameraNow) {
            hasOwnCamera = hasCameraNow;
            buildItems(hasOwnCamera);
            adapter.notifyDataSetChanged();
        }
        if (actionBar != null) {
            // The right action is hidden each time this screen resumes.
            actionBar.setRightActionVisible(false);
        }
        super.onResume();
    }

    @Override
    public void onClick(SettingItem item) {
        int rStringId = item.getTitleResId();
        Intent intent = null;

        // Each case keys on the string id that buildItems passed to SettingItem; ids with no case
        // leave intent null, so nothing opens.
        switch (rStringId) {
        case R.string.settings_account:
            // create account
            intent = new Intent(context, AccountSettingActivity.class);
            break;
        case R.string.settings_camera_setting:
            // create device manager activity
            intent = new Intent(context, DeviceManagerActivity.class);
            break;
        case R.string.settings_display_setting:
            // start to display setting activity
            intent = new Intent(context, DisplaySettingActivity.class);
            break;
        case R.string.settings_notifications:
            // start to notification setting activity
            intent = new Intent(context, NotificationSettingActivity.class);
            break;
       case R.string.settings_contact_us:
            // contact us webview activity
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_title",
                    context.getResources().getString(R.string.lollipop_help));
            intent.putExtra("webview_url",
                    LinkUtils.buildHelpUrl(context,
                            getResources().getString(R.string.settings_help_link)));
            // The account email is added only when a Parse user is logged in.
            if (ParseUser.getCurrentUser() != null) {
                intent.putExtra("webview_account", ParseUser
                        .getCurrentUser().getEmail());
            }
            break;
        case R.string.settings_about_us:
            // about us webview activity
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_title",
                    context.getResources().getString(R.string.settings_about));
            intent.putExtra("webview_url",
                    LinkUtils.buildLocalizedUrl(context,
                            getResources().getString(R.string.settings_about_us_link)));
            // from_activity 0 is set for the about and privacy pages but not for the terms or
            // contact pages.
            intent.putExtra("from_activity", 0);
            break;
            case R.string.settings_privacy:
            // privacy policy web activity
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_title",
                    context.getResources().getString(R.string.settings_privacy));
            intent.putExtra("webview_url",
                    LinkUtils.buildLocalizedUrl(context,
                            getResources().getString(R.string.settings_privacy_link)));
            intent.putExtra("from_activity", 0);
            break;
        case R.string.settings_terms_and_policy:
            // term and policy web activity
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("webview_title",
                    context.getResources().getString(R.string.settings_terms_and_policy));
            intent.putExtra("webview_url",
                    LinkUtils.buildLocalizedUrl(context,
                        getResources().getString(R.string.settings_terms_and_policy_link)));
            break;
       // The assembly entry itself opens nothing; each assembly guide title below opens
       // AssemblyGuideActivity.
       case R.string.settings_assembly:
            break;
        case R.string.assembly_lollipop_bond:
            intent = new Intent(context, AssemblyGuideActivity.class);
            // Each assembly guide title passes its own guide type, 1 to 5, under the same extra
            // key.
            intent.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 1);
            break;
        case R.string.assembly_lollipop_wallmount:
            intent = new Intent(context, AssemblyGuideActivity.class);
            intent.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 2);
            break;
        case R.string.assembly_lollipop_wallmount_with_screw:
            intent = new Intent(context, AssemblyGuideActivity.class);
            intent.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 3);
            break;
        case R.string.assembly_lollipop_thicker_crib:
            intent = new Intent(context, AssemblyGuideActivity.class);
            intent.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 4);
            break;
        case R.string.assembly_lollipop_safety_instructions:
            intent = new Intent(context, AssemblyGuideActivity.class);
            intent.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 5);
            break;
        default:
            break;
        }

        if (intent != null)
            startActivity(intent);

    }
}
