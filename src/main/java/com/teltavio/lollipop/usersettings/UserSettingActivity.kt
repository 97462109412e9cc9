/*
 * Shows and edits the signed-in account: photo, name, email, privacy, sessions, two-step
 * authentication, password reset, logout and account removal. The injected ParsePrimaryUserManager
 * is the data source. onStart fetches the remote user, and bindUser copies it into the rows.
 * Clicks go through onClick into dialogs keyed by tag constants. Their confirmations come back
 * through onMsgConfirmed and onTextConfirmed, which refuse to act without a validated network. A
 * cursor loader sets hasBabyCamera, which decides whether account removal shows an extra warning.
 * The photo path runs from camera or album, through crop, to upload, refetch and rebind, with
 * photoUri shared across these steps and saved state.
 */
package com.teltavio.lollipop.usersettings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.lifecycle.lifecycleScope
import app.api.ParseClient
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.ui.activity.TwoFactorAuthenticationActivity
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.widget.SettingItemTextButton
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import app.camera.dialog.UrlCacheKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.AppLog
import app.manager.ParsePrimaryUserManager
import app.manager.UpdateUserNameFlow
import app.media.AppUtils
import app.media.CropImageContract
import app.media.MediaUtils
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import app.settings.PasswordResetCallback
import app.ui.OnItemCheckedListener
import dialog.ChoosePhotoDialog
import dialog.MsgDialogFragment
import dialog.MsgWithEditTextDialogFragment
import java.util.Locale
import com.bumptech.glide.Glide

class UserSettingActivity : AppCompatActivity(), View.OnClickListener,
    ChoosePhotoDialog.ChoosePhotoListener,
    MsgDialogFragment.MsgListener, MsgWithEditTextDialogFragment.MsgWithEditTextListener,
    LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Written only by onLoadFinished and read only by the account-removal click. It stays false
     * until the loader delivers a row with save plan V2 active.
     */
    private var hasBabyCamera = false
    /**
     * Target URI prepared in onCameraSelected. After capture it is handed to the cropper, and if
     * capture fails it is deleted. It is kept in the saved state so it survives recreation while
     * the camera app is in front.
     */
    var photoUri: Uri? = null
    /**
     * Used only below API 29 for WRITE_EXTERNAL_STORAGE. On grant it reruns onCameraSelected,
     * which then passes the permission check. A denial does nothing.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            onCameraSelected()
        }
    }
    /**
     * Cropping starts from the stored photoUri once a picture was taken. Nothing happens if no URI
     * was prepared.
     */
    private val takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        if (success) {
            photoUri?.let { uri ->
                photoPickerLauncher.launch(uri)
            }
        } else {
            // A cancelled or failed capture removes the entry created for it through the content
            // resolver.
            photoUri?.let { contentResolver.delete(it, null, null) }
        }
    }
    /**
     * GetContent returns null when the picker is left without a choice, so cropping starts only
     * for a real pick.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
        it?.let { uri ->
            photoPickerLauncher.launch(uri)
        }
    }
    /**
     * An empty crop result is ignored. Otherwise the upload runs only when online, and if offline
     * the network dialog is shown and the crop is dropped. After the upload callback the user is
     * refetched and rebound so the new photo appears.
     */
    val photoPickerLauncher = registerForActivityResult(CropImageContract()) {
        if (it.isNotEmpty()) {
            runIfOnline {
                userViewModel.updateUserPhoto(it) {
                    lifecycleScope.launch {
                        val user = userViewModel.fetchRemoteUser() ?: return@launch
                        bindUser(this@UserSettingActivity, user)
                    }
                }
            }
        }
    }
    /**
     * The result code is ignored. Whatever the two-step screen did, the user is refetched, so the
     * switch is reset by bindUser to the server's status.
     */
    private val twoFactorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch {
            val user = userViewModel.fetchRemoteUser() ?: return@launch
            bindUser(this@UserSettingActivity, user)
        }
    }

    /**
     * Both are resolved through Koin's by inject, which resolves lazily on first access rather
     * than at construction.
     */
    val userViewModel: ParsePrimaryUserManager by inject()
    val networkManager: NetworkManager by inject()

    /**
     * This is the common network gate. The block runs synchronously when the network is validated.
     * Otherwise the block is skipped and the single-instance network dialog is shown.
     */
    fun runIfOnline(block: () -> Unit) {
        if (networkManager.isNetworkValidated()) {
            block()
        } else {
            showNetworkUnavailableDialog()
        }
    }

    /**
     * Selects BabyCamera rows whose user_uid is the current user's objectId. Results arrive in
     * onLoadFinished.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            this, LollipopContent.BabyCamera.CONTENT_URI, null,
            "user_uid=?",
            arrayOf(userViewModel.currentUser?.objectId ?: ""),
            null,
        )
    }

    /**
     * A null or empty cursor returns early and leaves hasBabyCamera at its previous value.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        if (data == null || data.count == 0) {
            return
        }
        // The cursor is rewound before iterating so the first row is not skipped if the cursor was
        // moved earlier.
        data.moveToPosition(-1)
        while (data.moveToNext()) {
            // Stops at the first active row. With rows whose flags are false, true, false, the
            // loop ends on the second row with hasBabyCamera true.
            hasBabyCamera = LollipopContent.BabyCamera(data).isSavePlanV2Active()
            if (hasBabyCamera) {
                break
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onClick(v: View?) {
        // Without a current user every click is ignored.
        val user = userViewModel.currentUser ?: return

        val context = this

        // Each branch compares the clicked view with a fresh lookup of that view, and the first
        // match wins.
        when (v) {
            findViewById<ImageView>(R.id.imageview_setting_account_photo) -> {
                // The tag lookup keeps a second tap from stacking a duplicate dialog. The same
                // guard is used for every dialog below.
                if (supportFragmentManager.findFragmentByTag(TAG_DIALOG_CHOOSE_PHOTO) == null) {
                    ChoosePhotoDialog().show(supportFragmentManager, TAG_DIALOG_CHOOSE_PHOTO)
                }
            }
            findViewById<SettingItemTextButton>(R.id.settingview_account_name) -> {
                if (supportFragmentManager.findFragmentByTag(TAG_DIALOG_EDIT_NAME) == null) {
                    // The field is prefilled with the current name. Confirming returns through
                    // onTextConfirmed under TAG_DIALOG_EDIT_NAME.
                    MsgWithEditTextDialogFragment.newInstance(
                        TAG_DIALOG_EDIT_NAME, getString(R.string.user_setting_activity_text_6),
                        null, userViewModel.currentUser?.name, getString(R.string.dialog_ok),
                        getString(R.string.snooze_dialog_fragment_negative), null
                    ).show(supportFragmentManager, TAG_DIALOG_EDIT_NAME)
                }
            }
            // This row has a listener only when the email is not verified; see onCreate.
            findViewById<SettingItemTextButton>(R.id.settingview_account_email) -> {
                val email = user.email
                val builder = AlertDialog.Builder(context, R.style.DialogTheme_Alert_SnoozeDialogFragment)
                builder.setTitle(R.string.user_setting_activity_text_4)
                // message text
                builder.setMessage(getString(R.string.user_setting_activity_text_7, email))
                builder.setPositiveButton(R.string.dialog_ok) { _, _ ->
                        showConfirmEmailDialog()
                    }
                    .setNegativeButton(R.string.snooze_dialog_fragment_negative, null)
                    .show()
            }
            // Both navigation rows require a validated network before the next screen opens.
            findViewById<SettingItemTextButton>(R.id.settingview_privacy_settings) -> {
                runIfOnline {
                    val intent = Intent(this, DataAnalyticsActivity::class.java)
                    startActivity(intent)
                }
            }
            findViewById<SettingItemTextButton>(R.id.settingview_account_session_manager) -> {
                runIfOnline {
                    val intent = Intent(this, SessionManagerActivity::class.java)
                    startActivity(intent)
                }
            }
            findViewById<SettingItemTextButton>(R.id.settingview_account_reset_password) -> {
                val email = user.email
                // Confirming returns through onMsgConfirmed under TAG_DIALOG_RESET_PASSWORD, which
                // sends the reset request.
                if (supportFragmentManager.findFragmentByTag(
                        TAG_DIALOG_RESET_PASSWORD
                    ) == null
                ) {
                    MsgDialogFragment.newInstance(
                        TAG_DIALOG_RESET_PASSWORD,
                        getString(R.string.click_dispatcher_text, email),
                        getString(R.string.snooze_dialog_fragment_negative),
                        getString(R.string.dialog_ok)
                    ).show(supportFragmentManager, TAG_DIALOG_RESET_PASSWORD)
                }
            }
            findViewById<SettingItemTextButton>(R.id.settingview_account_logout) -> {
                // Confirming returns through onMsgConfirmed under TAG_DIALOG_LOGOUT, which clears
                // app data.
                if (supportFragmentManager.findFragmentByTag(TAG_DIALOG_LOGOUT) == null) {
                    MsgDialogFragment.newInstance(
                        TAG_DIALOG_LOGOUT,
                        getString(R.string.user_setting_activity_text_5),
                        getString(R.string.snooze_dialog_fragment_negative),
                        getString(R.string.dialog_ok)
                    ).show(supportFragmentManager, TAG_DIALOG_LOGOUT)
                }
            }
            findViewById<MaterialButton>(R.id.button_account_remove) -> {
                // When a camera has save plan V2 active, an extra warning comes before the email
                // confirmation. Otherwise the email confirmation opens directly.
                if (hasBabyCamera) {
                    val builder = AlertDialog.Builder(context, R.style.DialogTheme_Alert_SnoozeDialogFragment)
                    builder.setTitle(R.string.user_setting_activity_text_2)
                    builder.setMessage(R.string.user_setting_activity_text)
                    builder.setPositiveButton(R.string.user_setting_activity_positive) { _, _ ->
                            showConfirmEmailDialog()
                        }
                        .setNegativeButton(R.string.user_setting_activity_negative, null)
                        .show()
                } else {
                    showConfirmEmailDialog()
                }
            }
        }
    }

    /**
     * Asks the user to type their email. The confirm button removes the account (DialogClickHandler's default case).
     */
    fun showConfirmEmailDialog() {
        // The dialog's content is built in code as one EditText in a vertical LinearLayout.
        val editText = EditText(this)
        val layout = LinearLayout(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // 20 dp is converted to pixels for each side. At density 2.0 that gives 40 px margins.
        params.leftMargin = (20 * resources.displayMetrics.density).toInt()
        params.rightMargin = (20 * resources.displayMetrics.density).toInt()
        editText.layoutParams = params
        editText.setHint(R.string.user_setting_activity_hint)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(editText)
        val builder = AlertDialog.Builder(this, R.style.DialogTheme_Alert_SnoozeDialogFragment)
        builder.setMessage(R.string.user_setting_activity_text_3)
        builder.setView(layout)
            .setPositiveButton(R.string.user_setting_activity_positive_2, camerasetup.DialogClickHandler(this, 7))
            .setNegativeButton(R.string.snooze_dialog_fragment_negative, null)
        val dialog = builder.create()
        dialog.show()
        // AlertDialog.getButton returns the button only once the dialog has been shown, so the
        // disabling must follow show(). The button starts disabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This is re-evaluated after every edit. Surrounding whitespace is trimmed, but
                // the comparison is case-sensitive, so different letter case keeps the button
                // disabled. With no current user the typed text never matches and the button stays
                // disabled.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled =
                    s.toString().trim() == userViewModel.currentUser?.email
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onCameraSelected() {
        // From API 29 the storage permission is not checked. Below that, a missing grant routes
        // through permissionLauncher, which calls back here.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                // The same timestamp feeds both the file name and the created image URI.
                val timestamp = System.currentTimeMillis()
                val uniqueName = MediaUtils.buildFileName("IMG", "", timestamp)
                val uri = MediaUtils.createImageUri(
                    this@UserSettingActivity,
                    uniqueName,
                    timestamp
                )
                takePhotoLauncher.launch(uri)
                // photoUri is stored here and read by takePhotoLauncher's result to start cropping
                // or to delete the entry.
                this@UserSettingActivity.photoUri = uri
            }
        } else {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onAlbumSelected() {
        // Opens the content picker filtered to any image MIME type. The result goes to
        // pickImageLauncher.
        pickImageLauncher.launch("image/*")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This is restored in onCreate so a pending capture still knows its URI after recreation.
        outState.putParcelable(KEY_PHOTO_URI, photoUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If nothing was saved, the field keeps its current value.
        photoUri = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI) ?: photoUri
        setContentView(R.layout.user_setting_activity)
        // With no current user, the error is logged and StartPageActivity is started in a cleared
        // task. The setup below still runs.
        if (userViewModel.currentUser == null) {
            AppLog.e("[UserSettingActivity] Parse CurrentUser is null.")
            val intent = Intent(this, StartPageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        findViewById<MaterialToolbar>(R.id.toolbar).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.imageview_setting_account_photo).setOnClickListener(this)
        findViewById<SettingItemTextButton>(R.id.settingview_account_name).setOnClickListener(this)
        // only allow user to edit email for unverified user
        findViewById<SettingItemTextButton>(R.id.settingview_account_email).let { view ->
            if (userViewModel.currentUser?.isEmailVerified != true) {
                view.setOnClickListener(this)
            }
        }
        findViewById<SettingItemTextButton>(R.id.settingview_privacy_settings).setOnClickListener(this)
        // The switch reports its new state as an Any value, which is cast to Boolean.
        findViewById<SettingItemSwitchButton>(R.id.button_2_step_authentication).setSettingItemListener(
            object : OnItemCheckedListener {
                override fun onItemChecked(id: Int, value: Any?) {
                    // A non-Boolean value would throw ClassCastException here.
                    val isChecked = value as Boolean

                    when (id) {
                        R.id.button_2_step_authentication -> {
                            // Both directions open TwoFactorAuthenticationActivity. They differ
                            // only in the "bundle_key_is_start_enabled_flow" extra: true when
                            // switched on, false when switched off.
                            if (isChecked) {
                                twoFactorLauncher.launch(
                                    Intent(this@UserSettingActivity, TwoFactorAuthenticationActivity::class.java).apply {
                                        putExtra("bundle_key_is_start_enabled_flow", true)
                                    }
                                )
                            } else if (!isChecked) {
                                twoFactorLauncher.launch(
                                    Intent(this@UserSettingActivity, TwoFactorAuthenticationActivity::class.java).apply {
                                        putExtra("bundle_key_is_start_enabled_flow", false)
                                    }
                                )
                            }
                        }
                    }
                }
            })
        findViewById<SettingItemTextButton>(
            R.id.settingview_account_session_manager
        ).setOnClickListener(this)
        findViewById<SettingItemTextButton>(R.id.settingview_account_reset_password).setOnClickListener(this)
        findViewById<SettingItemTextButton>(R.id.settingview_account_logout).setOnClickListener(this)
        findViewById<MaterialButton>(R.id.button_account_remove).setOnClickListener(this)
        // Loader id 0 starts the BabyCamera query. initLoader reuses an existing loader with that
        // id rather than creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onMsgConfirmed(tag: String) {
        val context = this

        // The network check comes before the tag is examined, so an offline confirmation of any
        // dialog only shows the network dialog.
        if (!networkManager.isNetworkValidated()) {
            showNetworkUnavailableDialog()
            return
        }

        when (tag) {
            TAG_DIALOG_LOGOUT -> {
                // Navigation waits for clearAppData's completion block. It then replaces the task
                // with StartPageActivity and finishes this screen.
                AppUtils.clearAppData(context) {
                    val intent = Intent(context, StartPageActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
            }
            // This branch restarts at StartPageActivity without clearing data and resets the
            // default night mode before finishing.
            TAG_DIALOG_LOGOUT_COMPLETED -> {
                val intent = Intent(context, StartPageActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                AppCompatDelegate.setDefaultNightMode(-1)
                finish()
            }
            TAG_DIALOG_RESET_PASSWORD -> {
                // The email is lowercased with the default locale and trimmed of characters up to
                // space, so "  ABC " becomes "abc". The !! throws if there is no current user or
                // the email is null.
                val email = userViewModel.currentUser?.email!!
                    .lowercase(Locale.getDefault())
                    .trim { it <= ' ' }
                val localNetworkManager = networkManager
                if (!localNetworkManager.isNetworkValidated()) {
                    showNetworkUnavailableDialog()
                    return
                }
                // The JSON body carries only the normalized email. The POST goes to the configured
                // base URL plus "/requestPasswordReset", with the result handled by
                // PasswordResetCallback.
                val client = ParseClient.getInstance(context)
                val callback = PasswordResetCallback(context)
                // endpoint URL below the API base URL
                val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/" + "requestPasswordReset"
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("email", email)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                client.post("requestPasswordReset", url, jsonObject, callback)
            }
        }
    }

    /**
     * Only TAG_DIALOG_EDIT_NAME is acted on. Other tags pass the network check and then do
     * nothing.
     */
    override fun onTextConfirmed(tag: String, confirmMsg: String) {
        if (!networkManager.isNetworkValidated()) {
            showNetworkUnavailableDialog()
            return
        }

        when (tag) {
            TAG_DIALOG_EDIT_NAME -> {
                // The name update runs in lifecycleScope, so it is tied to this activity's
                // lifecycle.
                lifecycleScope.launch { UpdateUserNameFlow(userViewModel, confirmMsg).execute() }
                // The row shows the new name at once without waiting for the update. The next
                // onStart refetch rebinds it from the server.
                findViewById<SettingItemTextButton>(R.id.settingview_account_name).setItemInfo(confirmMsg)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The user is refetched each time the screen becomes visible. A null result leaves the
        // rows as they are.
        lifecycleScope.launch {
            val liveData = userViewModel.fetchRemoteUser() ?: return@launch
            withContext(Dispatchers.Main) {
                bindUser(this@UserSettingActivity, liveData)
            }
        }
    }

    fun showNetworkUnavailableDialog() {
        // At most one network dialog exists at a time, keyed by its tag.
        if (supportFragmentManager.findFragmentByTag(TAG_DIALOG_NETWORK_NOT_AVAILABLE) == null) {
            MsgDialogFragment.newInstance(
                TAG_DIALOG_NETWORK_NOT_AVAILABLE,
                getString(R.string.common_network_not_available),
                null,
                getString(R.string.dialog_ok)
            ).show(supportFragmentManager, TAG_DIALOG_NETWORK_NOT_AVAILABLE)
        }
    }

    /**
     * Each tag names a dialog fragment and is also the value matched in onMsgConfirmed and
     * onTextConfirmed.
     */
    companion object {
        private const val TAG_DIALOG_CHOOSE_PHOTO = "tag_choose_photo_dialog"
        private const val TAG_DIALOG_EDIT_NAME = "tag_dialog_edit_name"
        private const val TAG_DIALOG_RESET_PASSWORD = "tag_dialog_reset_password"
        private const val TAG_DIALOG_LOGOUT = "tag_dialog_logout"
        private const val TAG_DIALOG_LOGOUT_COMPLETED = "tag_dialog_logout_completed"
        private const val TAG_DIALOG_NETWORK_NOT_AVAILABLE = "tag_dialog_network_not_available_notify"
        private const val KEY_PHOTO_URI = "key_photo_uri"

        /**
         * Copies a fetched user into the photo, name, email and two-step rows. It must run on the
         * main thread because it touches views.
         */
        fun bindUser(activity: UserSettingActivity, user: ParsePrimaryUser) {
            // An empty picture URL leaves the current image untouched. When a URL is present, the
            // same avatar drawable serves as the loading placeholder and the error image.
            if (user.pictureProfile.url.isNotEmpty()) {
                val placeholder =
                    AppCompatResources.getDrawable(activity, R.drawable.selector_avatar)
                val url = user.pictureProfile.url
                Glide.with(activity)
                    .load(
                        if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!),
                    ).placeholder(placeholder)
                    .error(placeholder)
                    .centerCrop()
                    .into(activity.findViewById<ImageView>(R.id.imageview_setting_account_photo))
            }
            activity.findViewById<SettingItemTextButton>(R.id.settingview_account_name)
                .setItemInfo(
                    user.name
                )
            activity.findViewById<SettingItemTextButton>(R.id.settingview_account_email).apply {
                setItemInfo(user.email)
                // The alert icon shows only while the email is unverified.
                alertIconView.visibility =
                    if (!user.isEmailVerified) View.VISIBLE else View.GONE
            }
            activity.findViewById<SettingItemSwitchButton>(
                R.id.button_2_step_authentication
            ).setChecked(user.auth2FA.status == ParsePrimaryUser.Auth2FA.Status.ENABLED ||
                user.auth2FA.status == ParsePrimaryUser.Auth2FA.Status.PROCEEDING)
        }

        /**
         * Called from UpdateListener.onFailure. It hops to the UI thread, refetches the user and
         * refreshes only the email row and its alert icon. A null user leaves the row unchanged.
         */
        fun refreshOnUiThread(activity: UserSettingActivity) {
            activity.runOnUiThread {
                activity.lifecycleScope.launch {
                    val user = activity.userViewModel.fetchRemoteUser() ?: return@launch
                    activity.findViewById<SettingItemTextButton>(R.id.settingview_account_email)
                        .apply {
                            setItemInfo(user.email)
                            alertIconView.visibility =
                                if (!user.isEmailVerified) View.VISIBLE else View.GONE
                        }
                }
            }
        }
    }
}
