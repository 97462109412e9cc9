/*
 * Lets the user edit a baby's details in an embedded fragment and add a photo from the camera or
 * gallery. The photo is cropped and handed back to that fragment. The fragment found in onCreate
 * is kept only if it implements SaveButtonListener, and both the toolbar's save action and the
 * crop result go to it. A photo request passes through openPhotoPicker, the choice dialog, a
 * permission check, the camera or gallery activity, onActivityResult, startCrop and finally
 * onImageCropped. When a permission is missing, the flow stops and picks up again in
 * onRequestPermissionsResult.
 */
package com.teltavio.lollipop.settings

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.ActionBarHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.utils.ImageIntentHelper
import com.teltavio.lollipop.utils.PermissionUtil
import toast.ToastHolder
import com.google.android.material.snackbar.Snackbar
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

class BabySettingActivity : AppCompatActivity(), BabyInfoFragment.OnFragmentInteractionListener {

    private lateinit var actionBarController: ActionBarHelper
    /**
     * Null when the fragment in R.id.fragment does not implement SaveButtonListener; save clicks
     * and crop results are then dropped.
     */
    private var fragment: SaveButtonListener? = null

    /**
     * Holds the photo choice dialog shown most recently and stays set after it closes, so isBusy
     * must also check isShowing.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_edit)

        val fragment = P().findFragmentById(R.id.fragment)
        // The type check keeps a fragment of any other type out of the field; the local shadows
        // the field, hence this.fragment.
        if (fragment is SaveButtonListener) {
            this.fragment = fragment
        }
        setupActionBar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps the choice dialog from outliving the activity's window.
        dialog?.dismiss()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // If PermissionUtil.isAllGranted reports false, the flow ends silently and the user has to
        // start it again.
        if (!PermissionUtil.isAllGranted(permissions, grantResults)) {
            return
        }
        // Each request code resumes the action that was waiting for permission: 100 reopens the
        // choice dialog, 101 starts the camera and 102 opens the gallery.
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> openPhotoPicker()
            PERMISSIONS_REQUEST_CAMERA -> launchCamera()
            PERMISSIONS_REQUEST_STORAGE -> openGallery()
        }
    }

    override fun isBusy(): Boolean {
        // True only while the photo choice dialog is on screen.
        return dialog != null && dialog!!.isShowing
    }

    override fun onPause() {
        super.onPause()
        ToastHolder.cancel()
    }

    private fun launchCamera() {
        startCameraCapture()
    }

    override fun openPhotoPicker() {
        showPhotoChoiceDialog()
    }

    private fun openGallery() {
        startGalleryPick()
    }

    /**
     * Returns true only when CAMERA is already granted; otherwise it returns false. If the
     * platform says a rationale should be shown, it shows a snackbar whose action opens this app's
     * system settings page. If not, it asks for the camera and both storage permissions under code
     * 101, and that grant later launches the camera from onRequestPermissionsResult.
     */
    private fun checkCameraPermission(): Boolean {
        var shouldProceed = false
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            shouldProceed = if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Snackbar.make(findViewById(R.id.container_layout), R.string.permission_need_camera_message, Snackbar.LENGTH_LONG)
                        .setAction(R.string.permission_need_go_to_settings) {
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)))
                        }
                        .k()
                false
            } else {
                // Only CAMERA is checked above, but the storage permissions are requested too, and
                // the whole set must pass isAllGranted before the camera launches.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CAMERA)
                false
            }
        } else {
            shouldProceed = true
        }
        return shouldProceed
    }

    /**
     * Follows the same pattern as checkCameraPermission for READ_EXTERNAL_STORAGE, with the
     * storage snackbar text and code 102, whose grant opens the gallery.
     */
    private fun checkStoragePermission(): Boolean {
        var shouldProceed = false
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            shouldProceed = if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Snackbar.make(findViewById(R.id.container_layout), R.string.permission_need_storage_message, Snackbar.LENGTH_LONG)
                        .setAction(R.string.permission_need_go_to_settings) {
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null)))
                        }
                        .k()
                false
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_STORAGE)
                false
            }
        } else {
            shouldProceed = true
        }
        return shouldProceed
    }

    private fun setupActionBar() {
        actionBarController = ActionBarHelper(this, findViewById(R.id.toolbar)).apply {
            setLeftActionIcon(R.drawable.ic_close_white_24dp)
            setLeftActionClickListener { onBackPressed() }
            setRightActionText(R.string.common_save)
            // With no SaveButtonListener fragment, the save action does nothing.
            setRightActionClickListener { fragment?.onClickSaveButton() }
        }
    }

    override fun setTitle(title: String) {
        actionBarController.setTitle(title)
    }

    override fun setSaveEnabled(enabled: Boolean) {
        actionBarController.setRightActionEnabled(enabled)
        actionBarController.rightActionView.isClickable = enabled
    }

    override fun getCameraUid(): String {
        // The starting intent must carry this extra; if it is absent, the !! throws a
        // NullPointerException.
        return intent.getStringExtra("ProfileSettingActivity.CAMERA_UID")!!
    }

    private fun startCameraCapture() {
        val captureIntent = ImageIntentHelper.createCaptureIntent(this)
        // A null intent from ImageIntentHelper means no capture can start, so an error toast is
        // shown instead.
        if (captureIntent != null) {
            // launch camera app to get photo
            startActivityForResult(captureIntent, REQUEST_CODE_CAMERA_CAPTURE)
        } else {
            ToastHolder.show(this, R.string.error_create_capture_intent)
        }
    }

    private fun startGalleryPick() {
        val pickIntent = ImageIntentHelper.createPickIntent()
        startActivityForResult(pickIntent, REQUEST_CODE_GALLERY_PICK)
    }

    private fun showPhotoChoiceDialog() {
        val fromLabel = Html.fromHtml("<b>" + getString(R.string.profile_photo_choice_title) + "</b>")
        // Devices without a camera get only the gallery entry.
        val items = if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            resources.getStringArray(R.array.change_user_icon_way_array)
        } else {
            arrayOf(getString(R.string.choose_photo_from_gallery))
        }
        dialog = AlertDialog.Builder(this, R.style.CustomAppCompatAlertDialog)
                .b(fromLabel)
                .setItems(items) { _, which ->
                    val item = items[which]
                    // Entries are matched by label text, not by index, because the list differs by
                    // device: without a camera, index 0 is the gallery entry. The storage check
                    // runs only when the gallery label is picked.
                    if (item == getString(R.string.take_photo)) {
                        // False means the camera waits for the permission callback, or the user
                        // was sent to the snackbar path.
                        if (checkCameraPermission()) {
                            launchCamera()
                        }
                    } else if (item == getString(R.string.choose_photo_from_gallery) && checkStoragePermission()) {
                        openGallery()
                    }
                }
                .a()
        dialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelling any request, the crop included, deletes both temp files and stops the flow;
        // every other result code goes on to the request-code dispatch.
        if (resultCode == RESULT_CANCELED) {
            // request was cancelled - delete temporary images
            ImageIntentHelper.deleteTempCaptureFile()
            ImageIntentHelper.deleteTempPickedFile()
            return
        }

        when (requestCode) {
            REQUEST_CODE_CAMERA_CAPTURE -> {
                // got a path to the image taken with camera
                val imageUri = ImageIntentHelper.getCapturedImageUri(this)
                // The captured URI must be non-null here, or the !! throws.
                startCrop(imageUri!!)
            }
            // The picked URI, null when data is null, goes to ImageIntentHelper, which reports a
            // URI through the callback; cropping starts only when that URI is non-null.
            REQUEST_CODE_GALLERY_PICK -> ImageIntentHelper.loadPickedImage(this, data?.data, object : ImageIntentHelper.ImageDownloadCallback  {
                override fun onImageDownloaded(downloadedImageUri: Uri?) {
                    if (downloadedImageUri != null) {
                        // got an image picked from the gallery
                        startCrop(downloadedImageUri)
                    } else {
                        Log.e("ProfileSettingActivity", "Can not download file.")
                    }
                }
            })
            REQUEST_CODE_CROP_PHOTO -> {
                Log.d("ProfileSettingActivity", "onActivityResult REQUEST_CODE_CROP_PHOTO")
                // A successful crop and a crop error both arrive here, since neither uses
                // RESULT_CANCELED.
                val result = CropImage.getActivityResult(data)
                if (resultCode == RESULT_OK) {
                    val uri = result.k()
                    fragment?.onImageCropped(uri)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Log.d("UserSettingFragment", "onActivityResult: Crop error " + result.g())
                }

                // clean-up temporary files
                ImageIntentHelper.deleteTempCaptureFile()
                ImageIntentHelper.deleteTempPickedFile()
            }
        }
    }

    private fun startCrop(imageUri: Uri) {
        // Builds a crop request for imageUri with guidelines and an oval crop shape; its result is
        // handled in onActivityResult under REQUEST_CODE_CROP_PHOTO.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .a(1, 1)
                .setCropShape(CropImageView.CropShape.OVAL)
                .a(this)
    }

    companion object {

        /**
         * The permission codes are public and reach onRequestPermissionsResult; the private
         * activity request codes below are dispatched in onActivityResult.
         */
        const val PERMISSIONS_REQUEST_CAMERA = 101
        const val PERMISSIONS_REQUEST_STORAGE = 102
        const val PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100
        private const val REQUEST_CODE_CAMERA_CAPTURE = 3
        private const val REQUEST_CODE_GALLERY_PICK = 2
        private const val REQUEST_CODE_CROP_PHOTO = 203
    }
}
