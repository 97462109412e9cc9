/*
 * Lists the signed-in account's device sessions and offers a password reset. onCreate sends two
 * API requests whose replies reach onSuccess or onFailure in either order. The installation reply
 * fills sessions and the product-model reply fills modelNames, and the loading dialog stays up
 * until both flags are set. SessionAdapter renders sessions, translates each raw model through
 * modelNames and marks the row whose installation id matches this device's. Tapping logout on
 * another row calls deleteSession, which removes that row only when the server reports no error.
 */
package com.teltavio.lollipop.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import app.api.ParseResultCallback;
import com.teltavio.lollipop.api.ApiClient;
import com.teltavio.lollipop.apis.ApiConstants;
import com.teltavio.lollipop.api.ApiResponseParser;
import com.teltavio.lollipop.utils.DateFormatter;
import com.teltavio.lollipop.utils.DialogUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.teltavio.lollipop.widget.SettingDeleteButton;
import app.network.ApiException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManagerActivity extends AppCompatActivity implements ParseResultCallback {
    private ListView listView;
    private SessionAdapter adapter;
    private SettingDeleteButton resetButton;
    private LayoutInflater inflater;

    private Dialog loadingDialog = null;
    private ActionBarHelper toolbar;

    /**
     * Id of this device's installation; it stays null when there is no current installation, and
     * then no row is marked current.
     */
    private String currentInstallationId = null;
    /**
     * Each flag is set once its startup request has answered, by success or failure; onSuccess
     * refreshes the list only when both are true.
     */
    private boolean gotInstallations = false, gotPModels = false;
    private final List<SessionItem> sessions = new ArrayList<>();
    /**
     * Maps a raw model value to its display name, built from the product-model reply.
     */
    private final Map<String, String> modelNames = new HashMap<>();

    private void initToolbar(){
        View toolbarView = findViewById(R.id.toolbar);
        toolbar = new ActionBarHelper(this, toolbarView);
        toolbar.setTitleResource(R.string.setting_session);
        toolbar.setLeftActionIcon(R.drawable.selector_toolbar_back);
        toolbar.setLeftActionClickListener(view -> onBackPressed());
    }

    private void showResetEmailSent() {
        // Show dialog to notify user to check reset password email and set new password
        DialogUtils.showMessageDialog(this, getResources().getString(R.string.setting_account_reset_password_ok));
    }

    /**
     * Asks for confirmation, then requests a reset email for the current user's address; does
     * nothing when nobody is signed in.
     */
    private void showResetPasswordDialog() {
        final ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            return;
        }
        final String email = user.getEmail();
        ConfirmDialog.Builder builder =
                DialogUtils.createDialogBuilder((Context) this, getResources().getString(R.string.setting_account_reset_password_dialog_message, email));

        builder.setPositiveButton(R.string.setting_account_ok, (dialog, which) -> {
            ParseUser.requestPasswordResetInBackground(email, e -> {
                if (e == null) {
                    showResetEmailSent();
                } else {
                    Log.e("SessionManagerActivity", "Reset password fail: " + e.toString());
                    ToastHolder.showToast(SessionManagerActivity.this, R.string.toast_failed_to_reset_password);
                }
            });
            // The dialog closes at once while the request runs in the background; its callback
            // later shows either the confirmation message or a failure toast.
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.setting_account_cancel, (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Creates a dialog only when none is showing, so startup and a logout share one dialog and a
     * single hideLoading closes it.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.network_loading_message));
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_session);
        initToolbar();

        SessionAdapter adapter;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        listView = findViewById(R.id.listView);
        adapter = new SessionAdapter();
        listView.setAdapter(adapter);
        // The field is assigned after the adapter is attached; onSuccess, onFailure and
        // deleteSession refresh the list through it.
        this.adapter = adapter;

        resetButton = findViewById(R.id.reset_password_item);
        resetButton.setOnClickListener(view -> showResetPasswordDialog());

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            currentInstallationId = installation.getInstallationId();
        }
        // Both requests report to this activity's onSuccess, in either order.
        ApiClient.getInstance(this).getInstallations(this);
        ApiClient.getInstance(this).getPModels(this);

        // show this loading until both installations and product models are loaded
        showLoading();
        Log.d("TAG", "mCurrentInstallationId: " + currentInstallationId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class SessionItem {
        String installationId;
        String model;
        String deviceName;
        String sessionId;
        long updatedAt;

        public SessionItem(String installationId) {
            this.installationId = installationId;
        }

        /**
         * optString turns missing text fields into empty strings. A missing or non-numeric
         * updatedAt throws, which is caught, so updatedAt stays at 0 and the remaining read is
         * skipped.
         */
        public void fillFromJson(JSONObject jsonObject) {
            try {
                model = jsonObject.optString("model");
                deviceName = jsonObject.optString("dname");
                sessionId = jsonObject.optString("sessionId");
                updatedAt = jsonObject.getLong("updatedAt");
                jsonObject.getLong("createdAt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    static class ViewHolder {
        TextView modelView;
        TextView deviceNameView;
        TextView currentLabelView;
        TextView updatedView;
        Button logoutButton;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastHolder.cancel();
    }

    /**
     * Shows the loading dialog and asks the server to end the item's session token. The reply goes
     * to an anonymous callback, not the activity's own onSuccess, so it never touches the startup
     * flags.
     */
    private void deleteSession(final SessionItem item) {
        showLoading();
        ApiClient.getInstance(this).logoutSession("deleteSessionToken", item.sessionId, new ParseResultCallback() {
            @Override
            public void onSuccess(String action, Object result) {
                hideLoading();
                if ("deleteSessionToken".equals(action) && result != null) {
                    JSONObject response = (JSONObject) result;
                    // A reply that carries an error leaves the row in place; only an error-free
                    // reply removes it.
                    if (ApiResponseParser.getError(response) != null) {
                        Log.w("SessionManagerActivity", "logout " + item.sessionId + " fail: " + result.toString());
                    } else {
                        // SessionItem does not override equals, so the removal below drops this
                        // exact object, not another item with the same id.
                        Log.w("SessionManagerActivity", "logout " + item.sessionId + " success");
                        // remove from adapter
                        sessions.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String action, ApiException apiError) {
                hideLoading();
                // On a request failure the row stays and only a log line is written.
                Log.w("SessionManagerActivity", "logout " + item.sessionId + " onApiError: " + apiError.toString());
            }
        });
    }

    class SessionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
            // only when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_item_session, parent, false);

                holder = new ViewHolder();
                holder.modelView = convertView.findViewById(R.id.model_view);
                holder.deviceNameView = convertView.findViewById(R.id.device_name_view);
                holder.currentLabelView = convertView.findViewById(R.id.current_label_view);
                holder.updatedView = convertView.findViewById(R.id.updated_view);
                holder.logoutButton = convertView.findViewById(R.id.logout_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SessionItem item = sessions.get(position);
            // Falls back to the raw model string when the product list has no entry. For example,
            // with modelNames {A=B}, model A shows B and model C shows C.
            String mappedModel = modelNames.containsKey(item.model) ?modelNames.get(item.model) : item.model;

            holder.modelView.setText(mappedModel);
            // The device name view collapses when the name is empty.
            if (!TextUtils.isEmpty(item.deviceName)) {
                holder.deviceNameView.setText(item.deviceName);
                holder.deviceNameView.setVisibility(View.VISIBLE);
            } else {
                holder.deviceNameView.setVisibility(View.GONE);
            }

            // The current device's row shows the current label instead of the date and logout
            // button, so this device cannot log itself out from this list.
            boolean isCurrent = currentInstallationId != null &&
                    currentInstallationId.equals(item.installationId);
            holder.currentLabelView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            holder.updatedView.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
            holder.logoutButton.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
            holder.updatedView.setText(DateFormatter.format(item.updatedAt, "yyyy/MM/dd", "default_timezone", false));

            // The listener is set on every bind because a recycled view would otherwise keep an
            // earlier row's item.
            holder.logoutButton.setOnClickListener(v -> deleteSession(item));

            return convertView;
        }
    }

    /**
     * Handles both startup replies. Each reply clears and refills its own data, so a repeated
     * reply does not duplicate rows.
     */
    @Override
    public void onSuccess(String action, Object result) {
        if ("getInstallation".equals(action)) {
            gotInstallations = true;
            sessions.clear();
            try {
                JSONObject response = (JSONObject) result;
                // Installations arrive as one object keyed by installation id, each value holding
                // the session fields; a JSONException partway through keeps the rows added so far.
                JSONObject installations = response.getJSONObject(ApiConstants.KEY_INSTALLATIONS);
                final Iterator<String> keys = installations.keys();
                while (keys.hasNext()) {
                    String installationId = keys.next();
                    SessionItem item = new SessionItem(installationId);
                    item.fillFromJson(installations.getJSONObject(installationId));
                    sessions.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getPModel".equals(action)) {
            gotPModels = true;
            modelNames.clear();
            try {
                JSONObject response = (JSONObject) result;
                JSONArray pModel = response.getJSONArray(ApiConstants.KEY_PMODELS);
                for (int i = 0; i < pModel.length(); i++) {
                    JSONObject model = pModel.getJSONObject(i);
                    String modelName = model.getString("model");
                    String key = model.getString(ApiConstants.KEY_MODEL_NAME);
                    // Keyed by the model value, with the name as the value; a repeated model keeps
                    // the last entry.
                    modelNames.put(modelName, key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Until both requests have answered, the list is not refreshed and the loading dialog
        // stays up.
        if (gotInstallations && gotPModels) {
            adapter.notifyDataSetChanged();
            hideLoading();
        }
    }

    /**
     * A failed request still counts as answered. This method refreshes the list and hides the
     * loading dialog at once, whether or not the other request has answered.
     */
    @Override
    public void onFailure(String action, ApiException apiError) {
        if ("getInstallation".equals(action)) {
            gotInstallations = true;
        } else if ("getPModel".equals(action)) {
            gotPModels = true;
        }
        adapter.notifyDataSetChanged();
        hideLoading();
    }
}
