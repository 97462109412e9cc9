/*
 * Edits one camera's baby profile (photo, nickname, gender, birthday) and saves it locally and to
 * the server. onAttach takes the host activity as the listener, and onViewCreated binds the views
 * and reads cameraUid. onActivityCreated then starts loader 1011, whose first Baby row fills
 * `baby` and the views. Saving runs on a Main-thread coroutine: it uploads the photo first if one
 * was cropped, then the profile update, through PhotoUploadCallback and UpdateBabyCallback. Those
 * callbacks write back into the shared `baby` and `photoUpdated`, so `baby` must be loaded before
 * a save starts.
 */
package com.teltavio.lollipop.settings

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.teltavio.lollipop.R
import app.api.ParseResultCallback
import com.teltavio.lollipop.api.ApiClient
import com.teltavio.lollipop.api.ApiResponseParser
import app.api.FileUploader
import com.teltavio.lollipop.progress.ProgressHelper
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.utils.DateFormatUtils
import com.teltavio.lollipop.utils.DateFormatter
import com.teltavio.lollipop.utils.FileUtils
import com.teltavio.lollipop.utils.ImageIntentHelper
import com.teltavio.lollipop.utils.DeviceHelper
import toast.ToastHolder
import com.teltavio.lollipop.widget.SettingItemEditView
import com.teltavio.lollipop.widget.SettingItemNormalView
import com.teltavio.lollipop.widget.TwoTypeSwitch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.text.ParseException
import java.util.Calendar
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class BabyInfoFragment : Fragment(), View.OnClickListener,
    SaveButtonListener, LoaderManager.LoaderCallbacks<Cursor>, ParseResultCallback {

    /**
     * Contract the host activity must fulfil; onAttach throws if it does not, so `listener` is
     * always set once the fragment is attached.
     */
    interface OnFragmentInteractionListener {
        val cameraUid: String
        val isBusy: Boolean
        fun setTitle(title: String)
        fun setSaveEnabled(isEnabled: Boolean)
        fun openPhotoPicker()
    }

    /**
     * Holds the birthday being edited and starts at the current time. The picker opens on it and
     * setBirthdayDate writes into it, so a second picker opening starts from the last choice.
     */
    private val calendar = Calendar.getInstance()
    private var datePickerDialog: Dialog? = null
    private lateinit var listener: OnFragmentInteractionListener
    internal lateinit var baby: LollipopContent.Baby
    private lateinit var cameraUid: String
    private lateinit var babyPhoto: ImageView
    private lateinit var nickNameView: SettingItemEditView
    private lateinit var genderView: TwoTypeSwitch
    private lateinit var birthdayView: SettingItemNormalView

    /**
     * Local path of the cropped photo, set in onImageCropped and read by both the preview and the
     * upload.
     */
    private var photoPath: String? = null
    /**
     * Stays true until a camera-settings request is actually sent, so each later load finish
     * retries while the device is offline.
     */
    private var cameraSetupPending = true

    /**
     * True between a crop and a finished upload: it selects the local file over `baby.photoUrl`
     * for display and tells the save flow to upload first.
     */
    internal var photoUpdated = false

    /**
     * Parses the current summary as "yyyy-MM-dd" into `calendar`. For example, "2020-03-15" opens
     * the dialog at 2020, month index 2, day 15. An empty or unparsable value leaves `calendar` as
     * it was.
     */
    private fun showBirthdayPicker(birthday: String?) {
        if (!TextUtils.isEmpty(birthday)) {
            try {
                val f = DateFormatUtils.getFormat("yyyy-MM-dd")
                calendar.time = f.parse(birthday)
            } catch (e1: ParseException) {
                e1.printStackTrace()
            }
        }
        context?.let {
            // The constructor's listener is null because both buttons are set below. OK goes
            // through DatePickerOkListener and Cancel only dismisses.
            datePickerDialog = DatePickerDialog(
                it,
                null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            ).apply {
                // Blocks choosing a birthday later than today.
                datePicker.maxDate = Calendar.getInstance().timeInMillis
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                setButton(
                    DialogInterface.BUTTON_POSITIVE, it.resources.getString(R.string.ok),
                    DatePickerOkListener(this, it, this@BabyInfoFragment)
                )
                setButton(
                    DialogInterface.BUTTON_NEGATIVE, it.resources.getString(R.string.cancel),
                    DialogDismissListener.DISMISS_LISTENER
                )
            }
            datePickerDialog?.show()
        }
    }

    /**
     * Takes a zero-based month as DatePicker reports it, so (2021, 0, 5) becomes the summary
     * "2021-01-05". On save, that summary is copied into `baby.birthday`.
     */
    internal fun setBirthdayDate(year: Int, month: Int, day: Int) {
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        birthdayView.summary = DateFormatter.format(
            calendar.timeInMillis,
            "yyyy-MM-dd",
            "default_timezone",
            false
        )
    }

    private fun formatBabyTitle(babyName: String): String {
        return "${getString(R.string.baby_information_title)} $babyName"
    }

    private fun showToast(message: String) {
        ProgressHelper.show(context, message)
    }

    private fun hideLoading() {
        ProgressHelper.dismiss()
    }

    /**
     * Id 1011 must match the ids handled in onCreateLoader and onLoadFinished. The camera uid
     * travels in the args bundle.
     */
    private fun startBabyLoader() {
        val args = Bundle()
        args.putString(EXTRA_CAMERA_UID, cameraUid)
        loaderManager.initLoader(1011, args, this)
    }

    private fun updateBabyViews() {
        activity?.let {
            if (!it.isFinishing) {
                Log.d(
                    TAG,
                    "updateBabyInfo mBabyPictureUrl: ${baby.photoUrl}, isPhotoUpdate:$photoUpdated"
                )

                val photoRequest = Glide.with(this).asDrawable()
                // Shows the freshly cropped local file only while an upload is still owed;
                // otherwise it shows the server URL.
                if (photoUpdated && !TextUtils.isEmpty(photoPath)) {
                    photoRequest.load(photoPath).apply {
                        a(true)
                        a(com.bumptech.glide.q.o.i.a)
                    }
                } else {
                    photoRequest.load(baby.photoUrl)
                }

                // The same default thumbnail is used for each placeholder state of the request.
                val placeHolder =
                    AppCompatResources.getDrawable(requireContext(), R.drawable.thumbnail_list_default)
                photoRequest.a(com.bumptech.glide.u.g.G()).apply {
                    c(placeHolder)
                    a(placeHolder)
                    b(placeHolder)
                }.into(babyPhoto)

                nickNameView.text = baby.name
                nickNameView.clearFocus()

                // the switch is selected by position: 0 for gender 1, otherwise 1
                genderView.setCheckedIndex(if (baby.gender == 1) 0 else 1)

                birthdayView.summary = baby.birthday

                // Title is the localized prefix plus a space and the baby name.
                listener.setTitle(formatBabyTitle(baby.name))
            }
        }
    }

    /**
     * Runs after onViewCreated, so `cameraUid` is already set when the loader reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        startBabyLoader()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Checks the activity, not the passed context, and fails fast so later `listener` uses
        // cannot hit an uninitialized lateinit.
        if (activity !is OnFragmentInteractionListener) {
            throw RuntimeException("$context must implement BabyInfoFragment.OnFragmentInteractionListener")
        }

        listener = activity as OnFragmentInteractionListener
    }

    override fun onClick(v: View?) {
        // Drops taps while a progress dialog is shown or pending, the date dialog is open, or the
        // host reports busy, so dialogs do not stack during a save.
        if (ProgressHelper.isShowing() || ProgressHelper.isPending() || datePickerDialog?.isShowing == true || listener.isBusy) {
            return
        }
        when (v?.id) {
            R.id.imageview_setting_profilephoto -> listener.openPhotoPicker()
            R.id.settingitemnormalview_baby_birthday -> showBirthdayPicker(birthdayView.summary)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_baby_info, container, false)
    }

    /**
     * Dismisses any progress dialog and the date dialog, so neither outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
        loaderManager.a(1011)
        datePickerDialog?.dismiss()
        datePickerDialog = null
    }

    override fun onPause() {
        super.onPause()
        // Cancels any pending toast when the screen leaves the foreground.
        ToastHolder.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Must be read before onActivityCreated starts the loader, which puts it in the query
        // args.
        cameraUid = listener.cameraUid

        val photoView = requireView().findViewById<ImageView>(R.id.imageview_setting_profilephoto)
        ViewCompat.setTransitionName(photoView, "ProfileSettingActivity.PROFILE:PHOTO")
    }

    private fun bindViews(v: View) {
        v.findViewById<ImageView>(R.id.imageview_setting_profilephoto).let {
            babyPhoto = it
            it.setOnClickListener(this)
        }

        v.findViewById<SettingItemEditView>(R.id.settingitemeditview_baby_nickname).let {
            nickNameView = it
            // Each nickname edit re-evaluates whether Save is enabled.
            it.setTextChangedListener(nickNameWatcher)
            it.setImeOptions(EditorInfo.IME_ACTION_DONE)
        }

        v.findViewById<TwoTypeSwitch>(R.id.twotypeswitch_baby_gender).let {
            genderView = it
            // Gender keys are 1 and 2. `checkedKey` is copied into `baby.gender` on save, and
            // updateBabyViews maps gender 1 to index 0.
            it.setRadioText1Key(1)
            it.setRadioText2Key(2)
        }

        v.findViewById<SettingItemNormalView>(R.id.settingitemnormalview_baby_birthday).let {
            birthdayView = it
            it.setOnClickListener(this)
        }
    }

    /**
     * Sends the request only when DeviceHelper reports a connection, and only then clears
     * `cameraSetupPending`. The reply arrives in onApiCompleted or onApiError.
     */
    private fun requestCameraSetting(camUid: String) {
        val context = context ?: return
        if (DeviceHelper.isConnected(context)) {
            ArrayList<String>().apply {
                add(camUid)
                ApiClient.get(context).getCameraSettings(this, this@BabyInfoFragment)
            }
            cameraSetupPending = false
        }
    }

    /**
     * The steps run in sequence: the photo upload must resume before the update is built, because
     * its callback stores the new `baby.photoUrl` that BabyParamsBuilder then sends. An exception
     * resumed by either callback lands in the catch block.
     */
    override fun onClickSaveButton() {
        CoroutineScope(Dispatchers.Main).launch {
            // Shows the progress dialog with the "saving" text, not a toast.
            showToast(getString(R.string.saving))
            try {
                if (photoUpdated) {
                    uploadBabyPhoto()
                }
                uploadBabyInfoToParse()
                hideLoading()
                // Leaves the screen only after both steps succeed; on failure the user stays with
                // their edits.
                activity?.onBackPressed()
            } catch (e: Exception) {
                hideLoading()
                showCameraErrorToast(R.string.my_pinwheel_connnection_unavaliable)
                FirebaseCrashlytics.getInstance()
                    .a("6, BabyInfoFragment, $e")
            }
        }
    }

    /**
     * Suspends until PhotoUploadCallback resumes the coroutine, uploading the file as JPEG under a
     * random name.
     */
    private suspend fun uploadBabyPhoto(): Boolean? = suspendCoroutine { continuation ->
        Log.d(TAG, "uploadBabyPhoto")

        if (photoPath != null && !TextUtils.isEmpty(photoPath)) {
            val photoName = FileUtils.randomName(3)
            FileUploader.upload(
                activity!!.applicationContext,
                File(photoPath),
                photoName,
                "image/jpeg",
                PhotoUploadCallback(continuation, this)
            )
        }
    }

    /**
     * Copies the current view values into `baby` before building the request params.
     * UpdateBabyCallback persists `baby` locally only after the server accepts it.
     */
    private suspend fun uploadBabyInfoToParse(): Boolean? = suspendCoroutine { continuation ->
        Log.d(TAG, "uploadBabyInfoToParse")

        baby.name = nickNameView.text
        baby.birthday = birthdayView.summary!!
        baby.gender = genderView.checkedKey

        ApiClient.get(context)
            .updateBaby(baby.uid, BabyParamsBuilder.build(baby), UpdateBabyCallback(continuation, this))
    }

    /**
     * Save is enabled exactly when the nickname view's text is non-empty.
     */
    private fun updateSaveState(ctrl: SettingItemEditView, s: CharSequence?) {
        val nickNameReady = !TextUtils.isEmpty(nickNameView.text)
        listener.setSaveEnabled(nickNameReady)
    }

    private val nickNameWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateSaveState(nickNameView, s)
        }

        override fun afterTextChanged(s: Editable?) {}

    }

    /**
     * Posts to the UI thread because it is also reached from API callbacks. A null resource id
     * shows nothing.
     */
    private fun showCameraErrorToast(errorResId: Int?) {
        activity?.runOnUiThread {
            Log.d(TAG, "failCamSetting")
            errorResId?.let {
                ToastHolder.showWithIcon(
                    activity?.applicationContext,
                    getString(it),
                    R.drawable.emoji_sadness
                )
            }
        }
    }

    /**
     * Queries Baby rows whose camera_uid equals the uid in args. Any id other than 1011 throws.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val camUid = args?.getString(EXTRA_CAMERA_UID)
        Log.d(TAG, "onCreateLoader id: $id")
        return when (id) {
            1011 -> {
                return CursorLoader(
                    context!!,
                    LollipopContent.Baby.CONTENT_URI,
                    LollipopContent.Baby.PROJECTION,
                    "camera_uid=?",
                    arrayOf(camUid),
                    null
                )
            }
            else -> {
                throw RuntimeException("Illegal Loader id")
            }
        }
    }

    /**
     * A null or empty cursor is ignored, leaving the views and `baby` untouched. Otherwise only
     * the first row is used.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (cursor != null && cursor.count != 0) {
            cursor.moveToFirst()

            when (loader.id) {
                1011 -> {
                    baby = LollipopContent.Baby()
                    baby.loadFrom(cursor)

                    if (cameraSetupPending) {
                        requestCameraSetting(cameraUid)
                    }

                    // Runs on every load finish, so the views are refreshed whenever the loader
                    // delivers data again.
                    updateBabyViews()
                }
            }
        }
    }

    /**
     * Reply to the camera-settings request. An API error is only logged. `data` is cast to
     * JSONObject without a check.
     */
    override fun onApiCompleted(apiType: String?, data: Any?) {
        val activity = activity ?: return
        if (!activity.isFinishing) {
            val json = data as JSONObject
            val apiError = ApiResponseParser.parseError(json)
            if (apiError != null) {
                Log.d(TAG, "onApiCompleted apiType: $apiType, error: ${apiError.message}")
            } else {
                Log.d(TAG, "onApiCompleted apiType:$apiType")
                when (apiType) {
                    "getBbaies" -> {
                        // For each parsed baby with the same uid, copies the local serverId into
                        // it and saves it under its key; `map` is used only for these side
                        // effects.
                        ApiResponseParser.parseBabies(json).map {
                            if (it.uid == baby.uid) {
                                it.serverId = baby.serverId
                                it.save(context, it.getKey())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Always hides progress, but shows the error toast only for "updateBaby" replies.
     */
    override fun onApiError(apiType: String?, error: c.a.a.s?) {
        hideLoading()
        Log.d(TAG, "onApiError apiType:$apiType")
        when (apiType) {
            "updateBaby" -> showCameraErrorToast(R.string.my_pinwheel_connnection_unavaliable)
        }
    }

    /**
     * Keeps the cropped file path and previews it, using the current drawable for each placeholder
     * state so the old photo stays until the new one loads. When the bitmap arrives, it is saved
     * back to `photoPath`.
     */
    override fun onImageCropped(imageUri: Uri) {
        photoPath = imageUri.path
        Log.d(TAG, "onImageCropped imgPath: $photoPath")

        Glide.with(this)
            .asBitmap()
            .load(imageUri)
            .apply {
                a(com.bumptech.glide.q.o.i.a)
                a(true)
            }
            .a(com.bumptech.glide.u.g.G())
            .apply {
                c(babyPhoto.drawable)
                a(babyPhoto.drawable)
                b(babyPhoto.drawable)
            }
            .into(object : com.bumptech.glide.u.k.b(babyPhoto) {
                override fun a(resource: Bitmap?) {
                    super.a(resource)
                    resource?.let {
                        ImageIntentHelper.saveBitmap(it, photoPath)
                    }
                }
            })

        // Set right away, before the bitmap is delivered, so a save started now will upload
        // `photoPath`.
        photoUpdated = true
    }

    /**
     * Nothing to release, since the cursor is only read inside onLoadFinished.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {}

    companion object {
        private const val TAG = "BabyInfoFragment"
        private const val EXTRA_CAMERA_UID = "BabyInfoFragment.EXTRA_CAMERA_UID"
    }
}
