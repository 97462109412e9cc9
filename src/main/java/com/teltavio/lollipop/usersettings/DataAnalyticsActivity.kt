/*
 * Shows one switch for allowing data access and keeps it in step with a server-side setting of the
 * current user. On create the switch takes the locally stored value, then a getSettings query
 * fetches the server copy and saves it to preferences, and the preference listener updates the
 * switch. Toggling sends updateSettings, and the preference is written only when the server
 * answers with success; on failure the switch goes back to the stored value. A progress dialog
 * covers each request and is dismissed on any result or on pause.
 */
package com.teltavio.lollipop.usersettings

import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.ParseClient
import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.camera.dialog.ActionBarController
import app.camera.dialog.DialogHelper
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import org.koin.java.KoinJavaComponent
import app.network.ApiException
import app.ui.OnItemCheckedListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.google.android.material.snackbar.Snackbar
import java.util.HashMap
import org.json.JSONObject

class DataAnalyticsActivity : AppCompatActivity(), OnItemCheckedListener,
    SharedPreferences.OnSharedPreferenceChangeListener, ParseResultCallback {

    // Used as temporary flag to keep last user action before we update value from server
    private var pendingAllowDataAccess = true

    /**
     * Set from the first getSettings result; while it is null, toggles are neither sent to the
     * server nor saved.
     */
    private var userObjectId: String? = null
    private val userService: ParsePrimaryUserManager = KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.data_analytics_activity)

        val actionBarController = ActionBarController(
            this,
            findViewById(R.id.action_bar_layout)
        )
        actionBarController.setTitle(getString(R.string.allow_data_access))
        actionBarController.showLeftIcon(R.drawable.baseline_arrow_back_24)
        actionBarController.setLeftActionClickListener {
            finish()
        }
        actionBarController.setRightActionClickListener(null)

        findViewById<SettingItemSwitchButton>(R.id.setting_item_data_analytics).setSettingItemListener(this)
        // Without a stored value the switch keeps its initial state until the server answer is
        // saved.
        if (AppUtils.hasPreference(this, "allow_data_access")) {
            findViewById<SettingItemSwitchButton>(R.id.setting_item_data_analytics)
                .setChecked(AppUtils.getBooleanPref(this, "allow_data_access"))
        }

        val primaryUser: ParsePrimaryUser? = userService.currentUser
        if (primaryUser != null) {
            val userId = primaryUser.objectId
            DialogHelper.showDialog(this, null)
            val params: MutableMap<String, Any?> = HashMap()
            // An empty object id leaves user_id out of the query parameters.
            if (!TextUtils.isEmpty(userId)) {
                params["user_id"] = userId
            }
            ParseClient.getInstance(this)
                .query("getSettings", params, null, null, "1", this)
        }
    }

    override fun onPause() {
        super.onPause()
        DialogHelper.dismissActive()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "allow_data_access" && sharedPreferences != null) {
            findViewById<SettingItemSwitchButton>(R.id.setting_item_data_analytics)
                .setChecked(sharedPreferences.getBoolean(key, true))
        }
    }

    override fun onStart() {
        super.onStart()
        AppUtils.registerPrefListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        AppUtils.unregisterPrefListener(this, this)
    }

    override fun onFailure(
        cmd: String?,
        error: ApiException?
    ) {
        if (cmd == "updateSettings") {
            // Restores the switch to the last value saved after a successful response, undoing the
            // user's toggle.
            findViewById<SettingItemSwitchButton>(R.id.setting_item_data_analytics)
                .setChecked(AppUtils.getBooleanPref(this, "allow_data_access"))
            Snackbar
                .make(
                    findViewById<ConstraintLayout>(R.id.data_analytics_container),
                    R.string.server_no_response, Snackbar.LENGTH_LONG
                )
                .show()
        }
        DialogHelper.dismissActive()
    }

    override fun onSuccess(
        cmd: String?,
        result: Any?
    ) {
        if (cmd == "getSettings") {
            val json = result as JSONObject
            // A response carrying an error saves nothing and leaves userObjectId unset, so later
            // toggles are not sent.
            val errorCursor = ParseJsonUtils.parseError(json)
            if (errorCursor != null) {
                DialogHelper.dismissActive()
                return
            }
            val primaryUserArray = json.optJSONArray("results")
            // Only the first result row is read; an empty or missing results array saves nothing.
            if (primaryUserArray != null && primaryUserArray.length() > 0) {
                val settingJson = primaryUserArray.optJSONObject(0)
                // optBoolean yields false when the field is absent, so a row without it stores
                // false.
                val isDataShareAllowed = settingJson.optBoolean("allow_data_access")
                userObjectId = settingJson.optString("objectId")
                AppUtils.saveBoolean(this, "allow_data_access", isDataShareAllowed)
            }
        } else if (cmd == "updateSettings") {
            // Example: the switch is turned off, so pending becomes false; success saves false,
            // and the preference listener then sets the switch to off, matching the user's choice.
            AppUtils.saveBoolean(this, "allow_data_access", pendingAllowDataAccess)
        }

        DialogHelper.dismissActive()
    }

    override fun onItemChecked(
        viewId: Int,
        any: Any?
    ) {
        if (viewId == R.id.setting_item_data_analytics) {
            // Post update to Parse
            val booleanValue = any as Boolean
            val currentUserId = userObjectId
            if (currentUserId != null) {
                DialogHelper.showDialog(this, null)
                // Kept so onSuccess knows which value was sent; a second toggle before the first
                // answer overwrites it.
                pendingAllowDataAccess = booleanValue
                val params = HashMap<String, Any>()
                params["allow_data_access"] = booleanValue
                ParseClient.getInstance(this)
                    .update("updateSettings", currentUserId, params, this)
            }
        }
    }
}
