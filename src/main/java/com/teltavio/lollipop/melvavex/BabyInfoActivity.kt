package com.teltavio.lollipop.melvavex

import android.Manifest
import android.content.ContentValues
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.camera.dialog.ActionBarController
import app.dispatch2.CallbackDispatcher
import app.listeners.ClickDispatcher
import app.listeners.ViewClickDispatcher
import app.media.CropImageContract
import app.melvavex.DialogClickListener
import callbacks.ListenerDispatcher
import com.teltavio.lollipop.R

/**
 * Creates or edits a baby profile. The form is BabyInfoFragment, the start destination of this
 * activity's nav host; the action bar's right item saves it. A profile photo comes from the camera
 * or the gallery and always goes through the crop screen.
 */
class BabyInfoActivity : AppCompatActivity(), BabyInfoFragment.OnFragmentInteractionListener {

    // An empty id means a new profile.
    val babyId: String get() = intent.getStringExtra("baby_id") ?: ""

    private lateinit var actionBarController: ActionBarController

    // Where the camera writes the next photo; read when the camera permission is granted.
    var photoUri: Uri? = null

    // The cropped file path goes to the form (ListenerDispatcher kind 4).
    val cropLauncher = registerForActivityResult(CropImageContract()) { path ->
        ListenerDispatcher(this, 4).onActivityResult(path)
    }

    val photoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) photoUri?.let { cropLauncher.launch(it) } else discardPhoto()
    }

    @JvmField
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { cropLauncher.launch(it) }
    }

    // A grant starts the camera (CallbackDispatcher kind 3).
    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (!granted) discardPhoto()
            CallbackDispatcher(this, 3).onActivityResult(granted)
        }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PHOTO_URI, photoUri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoUri = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI) ?: photoUri
        setContentView(R.layout.activity_baby_info)
        actionBarController = ActionBarController(this, findViewById(R.id.action_bar))
        actionBarController.showLeftIcon(R.drawable.arrow)
        actionBarController.setLeftActionClickListener(ViewClickDispatcher(this, 2))
        actionBarController.showRightText(R.string.done)
        actionBarController.setRightActionClickListener(ClickDispatcher(this, 4))
        onSaveEnabledChanged(false)
    }

    fun getCustomActionBar(): ActionBarController = actionBarController

    override fun onTitleChanged(title: String) {
        actionBarController.setTitle(title)
    }

    override fun onSaveEnabledChanged(enabled: Boolean) {
        actionBarController.rightAction.isEnabled = enabled
        actionBarController.rightText.isEnabled = enabled
        actionBarController.setRightTextColor(if (enabled) Color.parseColor("#7ED4E6") else Color.GRAY)
    }

    // Offers the camera or the gallery; DialogClickListener kind 0 runs the choice.
    override fun onPhotoClicked() {
        val choices = arrayOf(getString(R.string.dialog_click_listener_text), getString(R.string.choose_photo_dialog_text))
        AlertDialog.Builder(this)
            .setItems(choices, DialogClickListener(choices, this, 0))
            .show()
    }

    // The photo goes into the shared pictures collection, then the camera permission is asked for.
    fun launchCamera() {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        photoUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    private fun discardPhoto() {
        photoUri?.let { contentResolver.delete(it, null, null) }
        photoUri = null
    }

    companion object {
        private const val KEY_PHOTO_URI = "key_photo_uri"
    }
}
