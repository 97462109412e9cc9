/*
 * Runs a contact form with name, email and feedback fields, up to three attached images and a
 * submit button. onCreate attaches input watchers and click dispatchers to those views and then
 * observes the view model's submit result. That result shows an alert and closes the progress
 * dialog found by its tag. Picked images come back through onActivityResult, where request codes
 * 0–2 each choose a slot. The chosen slot gets a Glide thumbnail, and the URI is stored at the
 * same index in viewModel.imageUris. IntentFactory builds the launch intent, and this class reads
 * only its album flag.
 */
package com.teltavio.lollipop.camerasettings

import com.bumptech.glide.request.RequestOptions
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.melvavex.ClickRouter
import com.teltavio.lollipop.R
import com.google.android.material.textfield.TextInputLayout
import app.camerasettings.plans.ContactUsViewModel
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickDispatcher
import app.media.AppUtils
import dialog.LoadingDialogFragment
import camerasettings.FeedbackInputWatcher
import camerasettings.InputErrorClearWatcher
import camerasettings.SubscriptionEmailWatcher
import com.bumptech.glide.Glide

class SubscriptionContactUsActivity : AppCompatActivity(R.layout.subscription_contact_us_activity) {

    val viewModel: ContactUsViewModel by viewModels()
    var isFromAlbum = false

    /**
     * Only views that were found are stored, so the cache never holds a null value, and an id with
     * no matching view is looked up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    // Looks up a view by id and caches it
    fun findCachedViewById(id: Int): View? {
        val map = viewCache
        return if (map.containsKey(id)) {
            map[id]
        } else {
            val view = findViewById<View>(id)
            if (view != null) {
                map[id] = view
                view
            } else {
                null
            }
        }
    }

    fun loadThumbnail(uri: Uri, imageView: ImageView) {
        // A size of 90 dp in pixels is used as both width and height, so Glide decodes at that
        // size and centerCrop fills a square.
        val size = AppUtils.dpToPxFloat(resources, 90f).toInt()
        Glide.with(this)
            .load(uri)
            .apply(RequestOptions().override(size, size))
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // A cancelled pick, or a result with no data URI, returns early and leaves both the slot
        // image and imageUris unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (intent == null) return
        if (intent.data == null) return
        val uri = intent.data ?: return

        uri.toString()
        // The request code is the slot index, so code 1 fills upload_image_2 and imageUris[1]; any
        // other code is ignored.
        when(requestCode) {
            0 -> {
                val imageView = findCachedViewById(R.id.upload_image_1) as ImageView
                loadThumbnail(uri, imageView)
                viewModel.imageUris[0] = uri
            }
            1 -> {
                val imageView = findCachedViewById(R.id.upload_image_2) as ImageView
                loadThumbnail(uri, imageView)
                viewModel.imageUris[1] = uri
            }
            2 -> {
                val imageView = findCachedViewById(R.id.upload_image_3) as ImageView
                loadThumbnail(uri, imageView)
                viewModel.imageUris[2] = uri
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // A missing extra gives false, and the key must match the one written by IntentFactory.
        isFromAlbum = intent?.getBooleanExtra("extra_key_is_from_album", false) ?: false

        val inputName = findCachedViewById(R.id.text_input_name) as TextInputLayout
        inputName.editText?.addTextChangedListener(InputErrorClearWatcher(this))
        val inputEmail = findCachedViewById(R.id.text_input_email) as TextInputLayout
        inputEmail.editText?.addTextChangedListener(SubscriptionEmailWatcher(this))
        val inputFeedback = findCachedViewById(R.id.text_input_feedback) as TextInputLayout
        inputFeedback.editText?.addTextChangedListener(FeedbackInputWatcher(this))

        val upload1 = findCachedViewById(R.id.upload_image_1) as ImageView
        val upload2 = findCachedViewById(R.id.upload_image_2) as ImageView
        val upload3 = findCachedViewById(R.id.upload_image_3) as ImageView
        val submit = findCachedViewById(R.id.submit_button) as Button

        // Each listener gets this activity and an integer code; upload2 and submit both pass 11,
        // but to different dispatcher classes.
        upload1.setOnClickListener(ViewClickDispatcher(this, 12))
        upload2.setOnClickListener(ClickDispatcher(this, 11))
        upload3.setOnClickListener(ClickDispatcher2(this, 13))
        submit.setOnClickListener(ClickRouter(this, 11))

        // observe(this) ties delivery to this activity's lifecycle; the second element of the pair
        // becomes the alert message, and then the progress dialog is closed.
        viewModel.submitResult.observe(this) {
            it.first
            showAlert(this, it.second)
            dismissProgressDialog(this)
        }
    }

    /**
     * Besides the album flag this puts a CAMERA_ID extra, which this class does not read.
     */
    class IntentFactory {
        fun createIntent(context: Context?, cameraId: String, isFromAlbum: Boolean): Intent {
            val intent = Intent(context, SubscriptionContactUsActivity::class.java)
            intent.putExtra("CAMERA_ID", cameraId)
            intent.putExtra("extra_key_is_from_album", isFromAlbum)
            return intent
        }
    }

    companion object {

        @JvmField
        val factory = IntentFactory()

        fun showAlert(activity: SubscriptionContactUsActivity, message: String) {
            // setCancelable(false) means a back press or an outside tap does not close the alert,
            // so only the Close button does.
            val alert = AlertDialog.Builder(activity, R.style.DialogTheme_Alert_SnoozeDialogFragment)
            alert.setMessage(message)
            alert.setPositiveButton(R.string.close) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .create()
                .show()
        }

        /**
         * The as? cast gives null when no fragment has this tag or it is not a
         * LoadingDialogFragment, and in that case the call does nothing.
         */
        fun dismissProgressDialog(activity: SubscriptionContactUsActivity) {
            (activity.supportFragmentManager.findFragmentByTag("tag_progress_dialog") as? LoadingDialogFragment)?.dismiss()
        }
    }
}
