/*
 * Shows the setup activity's wifiList as a selectable list and drives the choice of one entry.
 * onCreateView takes the activity's list object itself, filters it in place and attaches
 * SessionAdapter. Tapping a row is allowed only while no entry has hidden set. An entry with
 * supported set opens a password dialog whose result goes to SessionSelectCallback, while any
 * other entry is chosen at once through selectSession. selectSession copies the entry into the
 * activity's wifiNetwork, shows a pairing message, schedules a connection timeout, then either
 * creates the camera on the server or, in reset setup, queries getSession, and finally marks the
 * chosen row.
 */
package com.teltavio.lollipop.camerasetup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltavio.lollipop.R;

import app.camera.dialog.ButtonTextWatcher;
import app.camera.dialog.DialogHelper;
import app.camera.dialog.DismissClickListener;
import app.camera.dialog.NameInputShowListener;
import app.camera.dialog.PasswordVisibilityToggle;
import app.ui.MessageDialog;
import app.api.ParseClient;
import messaging.CameraStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import camerasetup.DeviceListBaseFragment;
import camerasetup.DeviceEntry;
import camerasetup.PairingRunnable;
import camerasetup.SessionSelectCallback;
import camerasetup.SessionTokenCallback;
import camerasetup.FooterClickListener;

@SuppressLint("ResourceAsColor")
public class SessionListFragment extends DeviceListBaseFragment {
    public static final int DEFAULT_FLAGS = 0;
    public View footerView;
    public SessionAdapter adapter;
    /**
     * Replaced in onCreateView by the activity's wifiList object, so filtering and the hidden
     * flags act on the activity's own list.
     */
    public List<DeviceEntry> sessions = new ArrayList<>();

    /**
     * Removes entries matching the filtered prefix and shows the footer if any were removed
     *
     * @param list
     */
    public final void applyFilter(List<DeviceEntry> list) {
        // Set when at least one entry is removed; it decides whether the footer is shown.
        boolean updateList = false;
        // Walking backwards keeps indexes valid after a removal: in [A, B, C], removing C at 2 and
        // then B at 1 leaves A at 0 untouched.
        for (int i = list.size() - 1; i >= 0; i--) {
            // An entry is dropped when its macAddress contains the resource string, so a partial
            // match is enough.
            DeviceEntry entry = list.get(i);

            // Delete unsupported product
            if (entry.macAddress.contains(getString(R.string.session_list_fragment_text_6))) {
                list.remove(i);
                updateList = true;
            }
        }

        if (updateList) {
            // The footer is inflated and added only when the list has none yet, so repeated
            // filtering never stacks footers.
            if (deviceList.getFooterViewsCount() == 0) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                footerView = inflater.inflate(R.layout.session_list_fragment_2, null);
                footerView.setOnClickListener(new FooterClickListener(SessionListFragment.this));
                deviceList.addFooterView(footerView);
                deviceList.setFooterDividersEnabled(true);
            }
        } else {
            // With nothing removed on this pass the footer is taken off again, so it reflects only
            // the latest call.
            deviceList.removeFooterView(footerView);
        }
    }

    public final void selectSession(DeviceEntry session) {
        if (getActivity() == null) {
            return;
        }

        if (setupActivity != null) {
            // A separate entry is built and copied field by field. Only label, deviceType,
            // macAddress and code carry over, not name, supported or hidden.
            DeviceEntry selectedSession = new DeviceEntry();
            setupActivity.wifiNetwork = selectedSession;
            selectedSession.label = session.label;
            selectedSession.deviceType = session.deviceType;
            selectedSession.macAddress = session.macAddress;
            selectedSession.code = session.code;

            // Timestamp in milliseconds of when this selection started.
            setupActivity.wifiStartTime = System.currentTimeMillis();
        }

        CameraSetupActivity activity = (CameraSetupActivity) getActivity();
        String message = activity.getString(R.string.session_list_fragment_text_5);
        // The pairing message is posted to the UI thread, and then wifiConnectTimeoutTask is
        // scheduled on wifiHandler 80000 ms, or 80 seconds, later.
        activity.runOnUiThread(new PairingRunnable(activity, message));

        // Handle Wi-Fi connection timeout
        activity.wifiHandler.postDelayed(activity.wifiConnectTimeoutTask, 80000L);

        // A normal setup creates a new camera on the server. A reset setup reuses babyCamera.mUid
        // and asks the server for a session through getSession.
        if (!activity.isResetSetup()) {
            activity.createCameraOnServer();
        } else {
            ParseClient client = ParseClient.getInstance(activity);
            String cameraId = activity.babyCamera.mUid;

            SessionTokenCallback callback = new SessionTokenCallback(activity);

            // camera_id is sent only when the id is non-empty; otherwise the query goes out with
            // an empty map.
            HashMap params = new HashMap();
            if (!TextUtils.isEmpty(cameraId)) {
                params.put("camera_id", cameraId);
            }
            // The reply is handled asynchronously by SessionTokenCallback.
            client.query("getSession", params, null, null, null, callback);
        }

        // hidden marks the chosen entry: its row shows the selected marker, and further taps are
        // blocked while any entry has it set.
        session.hidden = true;

        // Only the chosen entry stays marked
        for (DeviceEntry tempSession : sessions) {
            // Identity comparison, so another entry with equal fields is still cleared.
            if (session != tempSession) {
                tempSession.hidden = false;
            }
        }
        // Redraws the rows so the selected and unselected markers swap.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Title and subtitle belong to the activity, so they are set only when setupActivity is
        // available.
        if (setupActivity != null) {
            setupActivity.titleText.setText(R.string.session_list_fragment_text_2);
        }

        if (setupActivity != null) {
            setupActivity.subtitleText.setText(R.string.session_list_fragment_text_3);
        }

        Activity activity = getActivity();
        // Shared reference, not a copy: applyFilter below removes entries from the activity's
        // wifiList too.
        sessions = ((CameraSetupActivity) activity).wifiList;
        applyFilter(sessions);
        adapter = new SessionAdapter(sessions);
        adapter.notifyDataSetChanged();
        deviceList.setAdapter(adapter);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {
                // Scans the activity's wifiList, which is the same list as sessions, for an entry
                // that is already chosen.
                boolean hidden = false;
                for (DeviceEntry entry : ((CameraSetupActivity) getActivity()).wifiList) {
                    if (entry.hidden) {
                        hidden = true;
                        break;
                    }
                }

                // Only allow a selection while no entry is selected yet
                if (!hidden) {
                    final DeviceEntry session = sessions.get(i);
                    String name = session.name;

                    if (session.supported) {
                        // Lazily creates the shared DialogHelper instance on first use.
                        if (DialogHelper.instance == null) {
                            DialogHelper.instance = new DialogHelper();
                        }
                        DialogHelper helper = DialogHelper.instance;
                        Context context = getActivity();
                        int deviceType = session.deviceType;
                        // When aqi_impact is below 3, the hint line is shown. At level 3 or
                        // above it stays hidden.
                        boolean lowBattery = CameraStatus.aqi_impact(session.code) < 3;
                        // Carries this fragment and the tapped entry to the dialog's confirm step.
                        SessionSelectCallback callback = new SessionSelectCallback(SessionListFragment.this, session);

                        // Password dialog for a protected entry
                        View dialogView = LayoutInflater.from(context).inflate(R.layout.session_list_fragment, null, false);
                        ((TextView) dialogView.findViewById(R.id.text)).setText(R.string.session_list_fragment_text);
                        TextView hintView = (TextView) dialogView.findViewById(R.id.warning);
                        hintView.setText(R.string.session_list_fragment_text_4);
                        hintView.setVisibility(lowBattery ? View.VISIBLE : View.GONE);
                        ((TextView) dialogView.findViewById(R.id.error_text)).setVisibility(View.GONE);
                        EditText passwordInput = (EditText) dialogView.findViewById(R.id.edit_text);
                        // Input starts masked; the checkbox switches visibility through
                        // PasswordVisibilityToggle.
                        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordInput.addTextChangedListener(new ButtonTextWatcher(helper, deviceType));
                        CheckBox showPassword = (CheckBox) dialogView.findViewById(R.id.show_hide_checkbox);
                        showPassword.setVisibility(View.VISIBLE);
                        // The right padding is widened by the session_list_fragment dimension on
                        // top of its existing value, so 16 px plus 40 px gives 56 px, leaving room
                        // at the right edge.
                        int paddingLeft = passwordInput.getPaddingLeft();
                        int paddingTop = passwordInput.getPaddingTop();
                        int paddingRight = passwordInput.getPaddingRight();
                        passwordInput.setPadding(paddingLeft, paddingTop,
                                context.getResources().getDimensionPixelSize(R.dimen.session_list_fragment) + paddingRight,
                                passwordInput.getPaddingBottom());
                        showPassword.setOnCheckedChangeListener(new PasswordVisibilityToggle(passwordInput));
                        MessageDialog.Builder builder = new MessageDialog.Builder(context);
                        builder.customView = dialogView;
                        // OK gets no listener here; NameInputShowListener receives the dialog, the
                        // input and the callback when the dialog is shown.
                        builder.setPositiveButton(R.string.button_ok, null);
                        builder.setNegativeButton(R.string.snooze_dialog_fragment_negative, new DismissClickListener());
                        MessageDialog dialog = builder.create();
                        // Outside touches do not close the dialog; only its buttons do.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setOnShowListener(new NameInputShowListener(helper, context, passwordInput, dialog, callback));
                        dialog.show();
                    } else {
                        if (setupActivity != null) {
                            // Once an entry without supported is chosen, the close button is
                            // hidden.
                            setupActivity.closeButton.setVisibility(View.INVISIBLE);
                        }

                        // The label is cleared before selectSession copies it, so wifiNetwork gets
                        // an empty label.
                        session.label = "";
                        selectSession(session);
                    }
                }
            }
        });

        return view;

    }

    public final class SessionAdapter extends BaseAdapter {
        public SessionAdapter(List<DeviceEntry> sessions) {
            // Stores the list on the fragment's field, so the adapter and the fragment read the
            // same list.
            SessionListFragment.this.sessions = sessions;
        }

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int i) {
            return sessions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just its position.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;

            // Views are looked up once per new row and cached in a ViewHolder kept as the tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.session_list_fragment_3, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.target_label);

                holder.unselectedMark = convertView.findViewById(R.id.target_marker_unselected);
                holder.securityIcon = convertView.findViewById(R.id.security_icon);
                holder.signalIcon = (ImageView)convertView.findViewById(R.id.signal_icon);

                holder.selectedMark = convertView.findViewById(R.id.target_marker_selected);
                convertView.findViewById(R.id.target_progress_bar);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DeviceEntry session = sessions.get(i);

            // The two markers always have opposite visibility, driven by hidden.
            holder.unselectedMark.setVisibility(session.hidden ? View.INVISIBLE : View.VISIBLE);
            holder.selectedMark.setVisibility(session.hidden ? View.VISIBLE : View.INVISIBLE);
            holder.securityIcon.setVisibility(session.supported ? View.VISIBLE : View.INVISIBLE);

            // Worked mapping: level 3 gives wifi_3, 2 gives wifi_weak_2 and 1 gives wifi_weak_1.
            // Any other value, such as 0 or 4, falls to wifi_4.
            int level = CameraStatus.aqi_impact(session.code);
            final int imageResId;
            switch (level) {
                case 3:
                    imageResId = R.drawable.wifi_3;
                    break;
                case 2:
                    imageResId = R.drawable.wifi_weak_2;
                    break;
                case 1:
                    imageResId = R.drawable.wifi_weak_1;
                    break;
                default:
                    imageResId = R.drawable.wifi_4;
                    break;
            }
            holder.signalIcon.setImageResource(imageResId);
            holder.titleView.setText(session.name);

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Cached child views of one row, filled in by getView.
     */
    public static final class ViewHolder {
        public TextView titleView;
        public View unselectedMark;
        public View securityIcon;
        public ImageView signalIcon;
        public View selectedMark;
    }
}
