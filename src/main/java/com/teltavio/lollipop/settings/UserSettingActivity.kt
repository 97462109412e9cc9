/*
 * Shows and edits the signed-in Parse user's account: photo, name, email, verification status,
 * password reset, logout and account deletion. Taps go through onClick to dialogs identified by
 * string tags. Those dialogs call back into onMsgDialogPositiveClicked or
 * onConfirmDialogPositiveClicked, which switch on the same tags. A new photo moves from the
 * gallery or camera through a 1:1 oval crop, a re-save on a worker thread, a file upload and a
 * Parse save, then back through fetchCurrentUser into updateUserInfo, with one progress dialog
 * held open across the chain. A CursorLoader over the camera table sets hasBabyCamera, which
 * decides whether deletion shows an extra warning, and shouldRefreshOnStart, set from activity
 * results, decides whether onStart refetches the user.
 */
package com.teltavio.lollipop.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.teltavio.lollipop.R
import com.teltavio.lollipop.api.ApiClient
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiResponseParser
import com.teltavio.lollipop.apis.FileUploadListener
import app.api.FileUploader
import dialog.ChoosePhotoDialog
import com.teltavio.lollipop.dialog.ConfirmDialog
import app.ui.MessageDialog
import com.teltavio.lollipop.dialog.ProgressDialog
import com.teltavio.lollipop.login.StartPageActivity
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.utils.FileUtils
import com.teltavio.lollipop.utils.ImageIntentHelper
import com.teltavio.lollipop.utils.DeviceHelper
import com.teltavio.lollipop.utils.PermissionUtil
import com.teltavio.lollipop.utils.PreferenceUtils
import com.teltavio.lollipop.utils.ThreadUtils
import com.teltavio.lollipop.widget.SettingDeleteButton
import com.teltavio.lollipop.widget.SettingItemNormalView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.parse.GetCallback
import com.parse.ParseUser
import com.parse.SaveCallback
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.android.volley.VolleyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "UserSettingFragment"

/**
 * Request codes for startActivityForResult; onActivityResult tells the gallery, camera and crop
 * results apart by them, so they must stay distinct.
 */
private const val REQUEST_GALLERY = 2
private const val REQUEST_IMAGE_CAPTURE = 3
/**
 * onActivityResult matches the crop result against this value, while startImageCrop lets CropImage
 * choose its own request code, so this value has to equal that code for crops to be handled.
 */
private const val REQUEST_CROP = 203

/**
 * Permission request codes; onRequestPermissionsResult maps each back to the action that asked for
 * it once PermissionUtil.allGranted accepts the results.
 */
private const val PERMISSION_REQUIRED_READ_EXTERNAL_STORAGE_HEADER = 100
private const val PERMISSION_REQUIRED_CAMERA = 101
private const val PERMISSION_REQUIRED_READ_EXTERNAL_STORAGE = 102

/**
 * Each tag serves as the fragment tag, so findFragmentByTag can stop a second copy of a dialog,
 * and is also handed to the dialog; the positive-click callbacks switch on it.
 */
private const val DIALOG_TAG_NOTIFY_NETWORK_UNAVAILABLE = "tag_dialog_network_not_available_notify"
private const val DIALOG_TAG_PROGRESS = "tag_progress_dialog"
private const val DIALOG_TAG_LOGOUT = "tag_dialog_logout"
private const val DIALOG_TAG_LOGOUT_COMPLETED = "tag_dialog_logout_completed"
private const val DIALOG_TAG_CHOOSE_PHOTO = "tag_choose_photo_dialog"
private const val DIALOG_TAG_DELETE_CONFIRM = "tag_dialog_delete_confirm"
private const val DIALOG_TAG_EDIT_NAME = "tag_dialog_edit_name"
private const val DIALOG_TAG_PASSWORD_RESET_SUCCEED = "tag_dialog_password_reset_succeed"
private const val DIALOG_TAG_REMOVE_SUBSCRIBED_CONFIRM = "dialog_tag_remove_subscribed_confirm"
private const val DIALOG_TAG_SAVE_FAILED = "tag_dialog_save_data_fail"
private const val DIALOG_TAG_RESET_PASSWORD = "tag_dialog_reset_password"

/**
 * The activity is its own click listener, dialog listener and loader callback, so every dialog
 * result and cursor update arrives through the overrides below.
 */
class UserSettingActivity : AppCompatActivity(),
    View.OnClickListener,
    ChoosePhotoDialog.OnChoosePhotoListener,
    MessageDialog.OnMessageDialogListener,
    ConfirmDialog.OnConfirmListener,
    LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * True when the next onStart should refetch the user; onActivityResult sets it true only for a
     * canceled result or a crop error, and a successful photo save sets it back to true.
     */
    private var shouldRefreshOnStart = true
    /**
     * Set by onLoadFinished when any camera row for this user reports a camera, and read when the
     * delete button is tapped. It stays false until the loader delivers, so a tap before then goes
     * straight to the delete confirmation.
     */
    private var hasBabyCamera = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_user_setting)
      findViewById<ImageView>(R.id.imageview_action_bar_back)
            .setOnClickListener { onBackPressed() }
      findViewById<ImageView>(R.id.imageview_setting_account_photo).setOnClickListener(this)
        findViewById<SettingItemNormalView>(R.id.settingview_account_name).setOnClickListener(this)
        findViewById<SettingItemNormalView>(R.id.settingview_account_status).setOnClickListener(this)
        findViewById<SettingItemNormalView>(R.id.settingview_account_session_manager).setOnClickListener(this)
        findViewById<SettingItemNormalView>(R.id.settingview_account_reset_password).setOnClickListener(this)
        findViewById<SettingItemNormalView>(R.id.settingview_account_logout).setOnClickListener(this)
        findViewById<SettingDeleteButton>(R.id.button_account_remove).setOnClickListener(this)
        // The email row only displays the address; it is disabled, and onClick has no branch for
        // it.
        findViewById<SettingItemNormalView>(R.id.settingview_account_email).isEnabled = false

        // Marks the photo as a shared element, so a transition using the name view_user_photo can
        // animate it.
        ViewCompat.setTransitionName(findViewById<ImageView>(R.id.imageview_setting_account_photo), "view_user_photo")
        // Loader id 0 with no arguments; onCreateLoader ignores both and always queries the
        // current user's cameras.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onStart() {
        super.onStart()

        // Skipped after a picker or crop result; a successful photo upload fetches the user itself.
        if (shouldRefreshOnStart) {
            fetchCurrentUser()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Needs a signed-in user, because the selection filters camera rows by user_uid equal to
        // the current user's objectId.
        val currentUser = ParseUser.getCurrentUser()
        return CursorLoader(this, LollipopContent.BabyCamera.CONTENT_URI, null, "user_uid=?", arrayOf(currentUser.objectId), null)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
      // Scans rows until one reports a camera. For example, rows false, true, false stop at the
      // second with hasBabyCamera true, and rows false, false leave it false. A null or empty
      // cursor leaves the previous value in place.
      if (cursor != null && cursor.count != 0) {
        // Rewinds to before the first row, so moveToNext also visits row 0 on a cursor that was
        // read before.
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
          hasBabyCamera = LollipopContent.BabyCamera(cursor).hasCamera
          if (hasBabyCamera) {
            break
          }
        }
      }
    }

    /**
     * Nothing holds on to the cursor, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onClick(view: View) {
        // The user is read at tap time, so the status screen and the reset dialog get the current
        // email.
        val parseUser = ParseUser.getCurrentUser()
        // Each branch compares the tapped view with findViewById for one id, so a view without a
        // branch here is ignored.
        when (view) {
            findViewById<ImageView>(R.id.imageview_setting_account_photo) -> {
                showChoosePhotoDialog()
            }
            findViewById<SettingItemNormalView>(R.id.settingview_account_name) -> {
                showEditNameDialog()
            }
            findViewById<SettingItemNormalView>(R.id.settingview_account_status) -> {
                val intent = Intent(this, AccountStatusActivity::class.java)
                intent.putExtra(AccountStatusActivity.EMAIL_EXTRA_KEY, parseUser.email)
                startActivity(intent)
            }
            findViewById<SettingItemNormalView>(R.id.settingview_account_session_manager) -> {
                startActivity(Intent(this, SessionManagerActivity::class.java))
            }
            findViewById<SettingItemNormalView>(R.id.settingview_account_reset_password) -> {
                showResetPasswordDialog(parseUser.email)
            }
            findViewById<SettingItemNormalView>(R.id.settingview_account_logout) -> {
                showLogoutDialog()
            }
            findViewById<SettingDeleteButton>(R.id.button_account_remove) -> {
                // With a camera on record, the user sees the subscription warning first, and its
                // positive button then opens the same delete confirmation.
                CoroutineScope(Dispatchers.Main).launch {
                    if (hasBabyCamera) {
                        showRemoveSubscribedDialog()
                    } else {
                        showDeleteConfirmDialog()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult requestCode: $requestCode resultCode: $resultCode")
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK sets this false, so the next onStart skips fetchCurrentUser while the pick,
        // crop and upload chain runs; uploadUserPhoto sets it true again after a successful save.
        shouldRefreshOnStart = resultCode == Activity.RESULT_CANCELED

        if (resultCode == RESULT_CANCELED) {
            // Canceled: drop the temporary images
            ImageIntentHelper.clearTempCrop()
            ImageIntentHelper.clearTempCapture()
            return
        }

        when (requestCode) {
            REQUEST_GALLERY -> {
                // ImageIntentHelper turns the gallery Uri into a Uri for the callback; a null
                // result is only logged, and the crop never starts.
                ImageIntentHelper.handleGalleryResult(
                    this,
                    data?.data,
                    object : ImageIntentHelper.ImageDownloadCallback {
                        override fun onDownloaded(downloadedUri: Uri?) {
                            if (downloadedUri != null) {
                                startImageCrop(downloadedUri)
                            } else {
                                Log.e(TAG, "Can not download file.")
                            }
                        }
                    }
                )
            }
            REQUEST_IMAGE_CAPTURE -> {
                // The camera wrote to the Uri from ImageIntentHelper.getCaptureImageUri, so the
                // same call recovers it here and data is not read.
                val uri = ImageIntentHelper.getCaptureImageUri(this)
                startImageCrop(uri)
            }
            REQUEST_CROP -> {
                // RESULT_CANCELED has already returned above, so only success and the crop
                // library's error code are handled; any other code goes straight to cleanup.
                val result = CropImage.getActivityResult(data)
                when {
                    resultCode == Activity.RESULT_OK -> {
                        val imageUri = result.uri
                        if (imageUri != null) {
                            onImageCropped(imageUri)
                        }
                    }
                    resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                        Log.d(TAG, "onActivityResult: Crop error ${result.error.toString()}")
                        // A failed crop never uploads, so nothing else would refresh the user;
                        // this lets the next onStart refetch.
                        shouldRefreshOnStart = true
                    }
                }

                // Cleanup runs for every crop outcome, after onImageCropped has been handed the
                // cropped Uri.
                ImageIntentHelper.clearTempCrop()
                ImageIntentHelper.clearTempCapture()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // If PermissionUtil.allGranted rejects the results, nothing happens and the user has to
        // tap the option again.
        if (!PermissionUtil.allGranted(permissions, grantResults)) {
            return
        }
        Log.d(TAG, "onRequestPermissionsResult requestCode: $requestCode")
        when (requestCode) {
            PERMISSION_REQUIRED_CAMERA -> {
                // The camera request also asks for both storage permissions, so all three are part
                // of the result checked above.
                openCamera()
            }
            PERMISSION_REQUIRED_READ_EXTERNAL_STORAGE -> {
                pickImageFromGallery()
            }
            // Reopens the photo chooser for requests made with the header code.
            PERMISSION_REQUIRED_READ_EXTERNAL_STORAGE_HEADER -> {
                showChoosePhotoDialog()
            }
        }
    }

    override fun onGalleryOptionSelected() {
        // checkReadStoragePermission returns false while a request or settings hint is pending;
        // the gallery then opens from onRequestPermissionsResult instead.
        if (checkReadStoragePermission()) {
            pickImageFromGallery()
        }
    }

    override fun onCameraOptionSelected() {
        // As with the gallery, a pending request means the camera opens later from
        // onRequestPermissionsResult.
        if (checkCameraPermission()) {
            openCamera()
        }
    }

    /**
     * Fills the photo, name, email and verification rows from a fetched user; a null user changes
     * nothing, including any open progress dialog.
     */
    private fun updateUserInfo(parseUser: ParseUser?) {
        if (parseUser == null) {
            return
        }

        // The photo loads only when picture_file is set; without it the view keeps its current
        // image while the text rows still update.
        val profileFile = parseUser.getParseFile("picture_file")
        if (profileFile != null) {
            Log.d(TAG, "updateUserInfo url: ${profileFile.url}")
            val placeholder = AppCompatResources.getDrawable(this, R.drawable.ic_account_photo_empty)
            // circleCropTransform renders the photo round, and the empty-photo drawable is shown
            // both while loading and after a failure.
            Glide.with(this).asBitmap()
                .load(profileFile.url)
                .placeholder(placeholder)
                .error(placeholder)
                .apply(RequestOptions.circleCropTransform())
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        dismissProgressDialog()
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The upload's progress dialog is dismissed when the load finishes, whether
                        // or not it succeeds. Returning false in both callbacks lets Glide still set the
                        // bitmap or the error drawable on the view.
                        dismissProgressDialog()
                        return false
                    }
                })
                .into(findViewById<ImageView>(R.id.imageview_setting_account_photo))
        }

        findViewById<SettingItemNormalView>(R.id.settingview_account_name).summary = parseUser.getString("name")
        findViewById<SettingItemNormalView>(R.id.settingview_account_email).summary = parseUser.email
        // needVerify is the inverse of emailVerified: an unverified address (false) marks the
        // status row as needing verification.
        findViewById<SettingItemNormalView>(R.id.settingview_account_status).needVerify = !parseUser.getBoolean("emailVerified")
    }

    /**
     * Opens the crop screen with guidelines and a fixed 1:1 oval frame; its result comes back
     * through onActivityResult under the crop request code.
     */
    private fun startImageCrop(imageUri: Uri) {
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setAspectRatio(1, 1)
            .setCropShape(CropImageView.CropShape.OVAL)
            .start(this)
    }

    private fun onImageCropped(imageUri: Uri?) {
        Log.d(TAG, "onImageCropped: imageUri: $imageUri")
        // A null or empty Uri is ignored, and no progress dialog is shown.
        if (imageUri != null && !TextUtils.isEmpty(imageUri.toString())) {
            showProgressDialog(getString(R.string.progress_msg_uploading_photo))

            // Glide's submit().get() blocks until the bitmap loads, so this work runs through
            // ThreadUtils.execute. The bitmap is written back over the cropped file's path, and
            // that same path is then uploaded.
            ThreadUtils.execute {
                ImageIntentHelper.saveBitmap(Glide.with(this@UserSettingActivity).asBitmap().load(imageUri).submit().get(), imageUri.path)
                uploadUserPhoto(imageUri.path)
            }
        }
    }

    /**
     * Runs on the worker thread from onImageCropped, which is why the dialog helpers it calls post
     * to the UI thread.
     */
    private fun uploadUserPhoto(filePath: String?) {
        if (TextUtils.isEmpty(filePath)) {
            dismissProgressDialog()
            showSaveFailedDialog()
            return
        }
        Log.d(TAG, "uploadBabyInfoWithPhoto filePath: $filePath")
        // The upload gets a generated name rather than the local file name, and is sent as
        // image/jpeg.
        val fileName = FileUtils.generateFileName(3)
        FileUploader.upload(applicationContext, File(filePath), fileName, "image/jpeg", object : FileUploadListener {
            override fun onProgress(progress: Int) {
                //ignore
            }

            override fun onSaveCompleted(name: String, url: String?, file: Exception?) {
                Log.d(TAG, "uploadBabyInfoWithPhoto onSaveCompleted url: $url")
                // Once the activity is finishing, the result is dropped and the progress dialog is
                // left as it is.
                if (isFinishing) {
                    return
                }
                // An empty url counts as a failed upload.
                if (TextUtils.isEmpty(url)) {
                    dismissProgressDialog()
                    showSaveFailedDialog()
                } else {
                    val parseUser = ParseUser.getCurrentUser()
                    // Builds Parse's file form, with __type File, the name taken from the url, and
                    // the url itself, so getParseFile in updateUserInfo can read picture_file
                    // back.
                    val parseFile = JSONObject()
                    try {
                        parseFile.put("__type", "File")
                            .put("name", FileUtils.getFileName(url))
                            .put("url", url)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    parseUser.put("picture_file", parseFile)
                    // The screen refetches only after the user object saves; a failed save ends
                    // the progress dialog with the save-failed message.
                    parseUser.saveInBackground(SaveCallback { e ->
                        Log.d(TAG, "uploadBabyInfoWithPhoto onSaveCompleted saveInBackground")
                        if (e != null) {
                            dismissProgressDialog()
                            showSaveFailedDialog()
                        } else {
                            // The progress dialog shown for the upload stays up until Glide
                            // finishes loading the new photo in updateUserInfo.
                            fetchCurrentUser()
                            // Refresh again on the next start.
                            shouldRefreshOnStart = true
                        }
                    })
                }
            }
        })
    }

    /**
     * Handles the positive button of each MessageDialog by its tag; tags without a branch, such as
     * save failed or network unavailable, need no action here.
     */
    override fun onMsgDialogPositiveClicked(tag: String?) {
        Log.d(TAG, "onMsgDialogPositiveClicked tag: $tag")
        when (tag) {
            // Logout takes two steps: local user data is cleared first, then the OK button of a
            // completion dialog leaves the screen.
            DIALOG_TAG_LOGOUT -> {
                PreferenceUtils.clearUserData(this)
                showLogoutCompletedDialog()
            }
            DIALOG_TAG_LOGOUT_COMPLETED -> {
                // Opens the start page, resets night mode to follow the system, then finishes this
                // activity.
                startActivity(StartPageActivity.createIntent(this))
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                finish()
            }
            DIALOG_TAG_RESET_PASSWORD -> {
                // The current email is lowercased and trimmed before the reset request.
                val email = ParseUser.getCurrentUser().email!!.toLowerCase().trim()
                sendPasswordResetEmail(email)
            }
            DIALOG_TAG_REMOVE_SUBSCRIBED_CONFIRM -> {
                // The subscription warning leads on to the same delete confirmation that the other
                // path shows directly.
                showDeleteConfirmDialog()
            }
        }
    }

    /**
     * Handles the positive button of each ConfirmDialog; confirmMsg is the text the dialog
     * returns.
     */
    override fun onConfirmDialogPositiveClicked(tag: String?, confirmMsg: String) {
        when (tag) {
            DIALOG_TAG_EDIT_NAME -> {
                val user = ParseUser.getCurrentUser()
                // The name is saved in the background with no callback, and the row shows the new
                // name at once, whatever the outcome of the save.
                user.put("name", confirmMsg)
                user.saveInBackground()
                findViewById<SettingItemNormalView>(R.id.settingview_account_name).summary = confirmMsg
            }
            DIALOG_TAG_DELETE_CONFIRM -> {
                // This progress dialog has no message, and it stays up on success because the
                // activity finishes.
                showProgressDialog(null)
                val parseUser = ParseUser.getCurrentUser()
                ApiClient.getInstance(this).deleteUser(parseUser.objectId,
                    object : ParseResultCallback {
                        override fun onApiResult(apiType: String?, result: Any?) {
                            // The result is cast to JSONObject and checked with ApiResponseParser;
                            // a parsed error keeps the user on this screen with a snackbar.
                            val respJson = result as JSONObject
                            val errResp = ApiResponseParser.parseError(respJson)
                            if (errResp != null) {
                                dismissProgressDialog()
                                Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting), R.string.error_delete_user_server, Snackbar.LENGTH_LONG).show()
                            } else {
                                // On success, local user data is cleared and the start page opens
                                // before this activity finishes.
                                PreferenceUtils.clearUserData(this@UserSettingActivity)
                                startActivity(StartPageActivity.createIntent(this@UserSettingActivity))

                                this@UserSettingActivity.finish()
                            }
                        }

                        // A request error ends the same way as a server error.
                        override fun onApiError(apiType: String?, error: VolleyError?) {
                            dismissProgressDialog()
                            Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting), R.string.error_delete_user_server, Snackbar.LENGTH_LONG).show()
                        }
                    })
            }
        }
    }

    /**
     * Each show method checks findFragmentByTag first, so a double tap does not stack a second
     * copy of the dialog.
     */
    private fun showLogoutDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_LOGOUT) == null) {
            val title = getString(R.string.dialog_msg_logout)
            val negativeClickedText = getString(R.string.dialog_cancel)
            val positiveClickedText = getString(R.string.dialog_ok)
            // Cancel and OK buttons; the null last argument is the slot that
            // showRemoveSubscribedDialog fills with a title.
            val dialog = MessageDialog.newInstance(DIALOG_TAG_LOGOUT, title,
                negativeClickedText, positiveClickedText, null)
            dialog.show(supportFragmentManager, DIALOG_TAG_LOGOUT)
        }
    }

    private fun pickImageFromGallery() {
        // The result returns to onActivityResult as REQUEST_GALLERY.
        startActivityForResult(ImageIntentHelper.createGalleryIntent(), REQUEST_GALLERY)
    }

    private fun openCamera() {
        // A null intent from ImageIntentHelper means the camera cannot be used, and a snackbar is
        // shown instead.
        val intent = ImageIntentHelper.createCameraIntent(this)
        if (intent != null) {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE)
        } else {
            Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting), R.string.msg_fail_access_camera, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Reached from a photo tap or after a header permission grant; the dialog calls back
     * onGalleryOptionSelected or onCameraOptionSelected.
     */
    private fun showChoosePhotoDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_CHOOSE_PHOTO) == null) {
            ChoosePhotoDialog.newInstance().show(supportFragmentManager, DIALOG_TAG_CHOOSE_PHOTO)
        }
    }

    private fun showDeleteConfirmDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_DELETE_CONFIRM) == null) {
            val title = getString(R.string.dialog_msg_delete_account_confirm_title)
            val message = getString(R.string.dialog_msg_delete_account_confirm)
            val negativeText = getString(R.string.dialog_cancel)
            val positiveText = getString(R.string.dialog_ok)
            // The current email goes into the last argument slot of the ConfirmDialog.
            val password = ParseUser.getCurrentUser().email
            val dialog = ConfirmDialog.newInstance(
                DIALOG_TAG_DELETE_CONFIRM,
                title,
                message,
                null,
                negativeText,
                positiveText,
                password
            )
            dialog.show(supportFragmentManager, DIALOG_TAG_DELETE_CONFIRM)
        }
    }

    private fun showEditNameDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_EDIT_NAME) == null) {
            val title = getString(R.string.text_edit_name)
            // Prefills the dialog with the current name; with no user or no name the slot is null.
            val name = ParseUser.getCurrentUser()?.getString("name")
            val positiveText = getString(R.string.dialog_ok)
            val negativeText = getString(R.string.dialog_cancel)
            val dialog = ConfirmDialog.newInstance(
                DIALOG_TAG_EDIT_NAME,
                title,
                null,
                name,
                negativeText,
                positiveText,
                null
            )
            dialog.show(supportFragmentManager, DIALOG_TAG_EDIT_NAME)
        }
    }

    /**
     * Shown after user data is cleared; its OK button is what leaves the screen.
     */
    private fun showLogoutCompletedDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_LOGOUT_COMPLETED) == null) {
            val title = getString(R.string.dialog_msg_logout_completed)
            val positiveClickedText = getString(R.string.dialog_ok)
            val dialog = MessageDialog.newInstance(DIALOG_TAG_LOGOUT_COMPLETED, title,
                null, positiveClickedText, null)
            dialog.show(supportFragmentManager, DIALOG_TAG_LOGOUT_COMPLETED)
        }
    }

    /**
     * Shown when the reset request returns without a parsed error.
     */
    private fun showPasswordResetSucceededDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_PASSWORD_RESET_SUCCEED) == null) {
            val title = getString(R.string.text_reset_password_succeed)
            val positiveClickedText = getString(R.string.dialog_ok)
            val dialog = MessageDialog.newInstance(DIALOG_TAG_PASSWORD_RESET_SUCCEED, title,
                null, positiveClickedText, null)
            dialog.show(supportFragmentManager, DIALOG_TAG_PASSWORD_RESET_SUCCEED)
        }
    }

    private fun showRemoveSubscribedDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_REMOVE_SUBSCRIBED_CONFIRM) == null) {
            val title = getString(R.string.send_bird_delete_account_title)
            val message = getString(R.string.send_bird_delete_account_content)
            val positiveText = getString(R.string.send_bird_delete_account_positive_button)
            val negativeText = getString(R.string.send_bird_delete_account_negative_button)
            // Unlike the other message dialogs, this one puts the message in the second slot, the
            // title in the last one, and uses its own button labels.
            val dialog =
                MessageDialog.newInstance(DIALOG_TAG_REMOVE_SUBSCRIBED_CONFIRM, message, negativeText, positiveText, title)
            dialog.show(supportFragmentManager, DIALOG_TAG_REMOVE_SUBSCRIBED_CONFIRM)
        }
    }

    /**
     * Posts to the UI thread because upload, save and fetch callbacks call it, including from the
     * worker thread in onImageCropped.
     */
    private fun showSaveFailedDialog() {
        runOnUiThread {
            if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_SAVE_FAILED) == null) {
                val title = getString(R.string.text_error_save_data)
                val positiveText = getString(R.string.dialog_ok)
                val dialog = MessageDialog.newInstance(DIALOG_TAG_SAVE_FAILED, title,
                    null, positiveText, null)
                dialog.show(supportFragmentManager, DIALOG_TAG_SAVE_FAILED)
            }
        }
    }

    private fun showResetPasswordDialog(email: String) {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_RESET_PASSWORD) == null) {
            val title = getString(R.string.dialog_msg_reset_password, email)
            val positiveClickedText = getString(R.string.dialog_ok)
            val negativeClickedText = getString(R.string.dialog_cancel)
            val dialog = MessageDialog.newInstance(DIALOG_TAG_RESET_PASSWORD, title,
                negativeClickedText, positiveClickedText)
            dialog.show(supportFragmentManager, DIALOG_TAG_RESET_PASSWORD)
        }
    }

    /**
     * A second call while a progress dialog is showing does nothing, so its message is not
     * replaced.
     */
    private fun showProgressDialog(message: String?) {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_PROGRESS) == null) {
            ProgressDialog.newInstance(message).show(supportFragmentManager, DIALOG_TAG_PROGRESS)
        }
    }

    /**
     * Shown by sendPasswordResetEmail when no network is available.
     */
    private fun showNetworkUnavailableDialog() {
        if (supportFragmentManager.findFragmentByTag(DIALOG_TAG_NOTIFY_NETWORK_UNAVAILABLE) == null) {
            val title = getString(R.string.common_network_not_available)
            val positiveText = getString(R.string.dialog_ok)
            val dialog = MessageDialog.newInstance(DIALOG_TAG_NOTIFY_NETWORK_UNAVAILABLE, title,
                null, positiveText, null)
            dialog.show(supportFragmentManager, DIALOG_TAG_NOTIFY_NETWORK_UNAVAILABLE)
        }
    }

    /**
     * Returns the current grant state. When that is false, it either points the user to app
     * settings or requests permissions, and the caller waits for onRequestPermissionsResult.
     */
    private fun checkCameraPermission(): Boolean {
        val permissionState = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CAMERA)
        val hasPermission = (permissionState == PackageManager.PERMISSION_GRANTED)
        if (!hasPermission) {
            // The rationale flag is true after an earlier denial; that case gets a snackbar whose
            // action opens this app's details page in system settings, instead of a new request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.CAMERA)) {
                val snackBar = Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
                    R.string.msg_error_permission_camera_desc,
                    Snackbar.LENGTH_LONG)
                snackBar.setAction(R.string.msg_error_permission_action_setting
                ) { startActivity(Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", packageName, null))) }
                snackBar.show()
            } else {
                // Asks for camera and both storage permissions under PERMISSION_REQUIRED_CAMERA.
                ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.CAMERA,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    , PERMISSION_REQUIRED_CAMERA)
            }
        }
        return hasPermission
    }

    /**
     * Same flow as checkCameraPermission, for reading storage; its request also asks for write
     * access.
     */
    private fun checkReadStoragePermission(): Boolean {
        val permissionState = ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val hasPermission = (permissionState == PackageManager.PERMISSION_GRANTED)
        if (!hasPermission) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val snackBar = Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting),
                    R.string.msg_error_permission_read_storage_desc,
                    Snackbar.LENGTH_LONG)
                snackBar.setAction(R.string.msg_error_permission_action_setting
                ) { startActivity(Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", packageName, null))) }
                snackBar.show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE),
                    PERMISSION_REQUIRED_READ_EXTERNAL_STORAGE)
            }
        }
        return hasPermission
    }

    /**
     * Refetches the current user in the background; with no signed-in user nothing is fetched and
     * no callback runs.
     */
    private fun fetchCurrentUser() {
        val user = ParseUser.getCurrentUser()
        user?.fetchInBackground(GetCallback<ParseUser> { parseUser, e ->
            if (e != null) {
                Log.e(TAG, "getInBackground exception code:" + e.code + ", message: " + e.message)
                dismissProgressDialog()
                showSaveFailedDialog()
            } else {
                Log.d(TAG, "fetchUser: $isFinishing")
                // Skips the UI update once the activity is finishing.
                if (!isFinishing) {
                    updateUserInfo(parseUser)
                }
            }
        })
    }

    private fun dismissProgressDialog() {
        // Posts to the UI thread because Glide, Parse and upload callbacks call it; with no
        // progress dialog showing it does nothing.
        runOnUiThread {
            (supportFragmentManager.findFragmentByTag(DIALOG_TAG_PROGRESS) as? ProgressDialog)?.dismiss()
        }
    }

    private fun sendPasswordResetEmail(email: String) {
        // Checks connectivity first, so an offline user sees a dialog and no request is sent.
        if (!DeviceHelper.isNetworkAvailable(this)) {
            showNetworkUnavailableDialog()
            return
        }
        ApiClient.getInstance(this).requestPasswordReset(email,
            object : ParseResultCallback {
                override fun onApiResult(apiType: String, result: Any) {
                    Log.d(TAG, "apiType:$apiType, result: $result")
                    // A parsed error becomes a snackbar; otherwise the success dialog is shown.
                    val errResp = ApiResponseParser.parseError(result as JSONObject)
                    if (errResp != null) {
                        Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting), R.string.reset_password_fail, Snackbar.LENGTH_LONG).show()
                    } else {
                        showPasswordResetSucceededDialog()
                    }
                }

                override fun onApiError(apiType: String, error: VolleyError) {
                    Log.d(TAG, " apiType:$apiType, error: $error")
                    Snackbar.make(findViewById<ConstraintLayout>(R.id.constraintlayout_user_setting), R.string.reset_password_fail, Snackbar.LENGTH_LONG).show()
                }
            })
    }

    companion object {
        /**
         * Intent that other screens use to open this one; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, UserSettingActivity::class.java)
        }
    }
}
