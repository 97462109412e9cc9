/*
 * Edits a baby's profile (name, gender, birthday and photo), with the save button enabled only
 * when all fields have values and something differs from the stored record. The record comes from
 * a flow on the activity-scoped view model, collected while the view exists. Each non-null
 * emission refills the fields and rechecks the button. Camera and gallery results both pass
 * through the crop launcher, whose result sets picturePath. The camera's target Uri is kept across
 * recreation in the saved-state bundle, and the click and text handlers are separate classes that
 * receive this fragment.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.veltenia.ClickDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.bumptech.glide.Glide
import com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding
import camerasettings.MultiActionClickListener
import com.bumptech.glide.RequestManager
import app.camera.dialog.UrlCacheKey
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import app.diary.EditBabyInfoClickListener2
import app.diary.EditBabyInfoClickListener
import listeners.GenderClickListener
import app.diary.MultiClickListener
import app.media.CropImageContract
import app.media.DateTracker
import app.media.MediaUtils
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import pickers.BirthdayClickListener
import app.diary.subscription.FamilyCompanionViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class EditBabyInfoFragment : Fragment() {

    /**
     * Any exception reaching this handler shows the same short update-failure toast, whatever its
     * type; nothing is logged or rethrown.
     */
    val errorHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Toast.makeText(requireContext(), R.string.baby_info_update_failure, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Scoped to the hosting activity, so the cameraId and babyRepository read here are shared with
     * that activity's other fragments.
     */
    val viewModel by activityViewModel<FamilyCompanionViewModel>()

    /**
     * Set only between onCreateView and onDestroyView; every use goes through binding?.let, so
     * calls made without a view do nothing.
     */
    var binding: DialogEditBabyInfoBinding? = null

    /**
     * The last non-null record from the flow, and the baseline that updateSaveButton compares the
     * fields against.
     */
    var baby: Baby? = null

    // Gender
    var gender = Gender.Boy
    /**
     * Built in onViewCreated with the camera and gallery choices.
     */
    var photoDialog: AlertDialog? = null

    // Birthday
    var birthdayPicker = DateTracker()

    /**
     * Example: stored name "Ana" and field "Ana", with the same gender and birthday and no new
     * picture, gives changed false and a disabled button; typing "Anna" enables it if gender and
     * birthday have values.
     */
    fun updateSaveButton() {
        binding?.let {
            val hasName = it.babyName.text.isNotEmpty()
            val hasGender = it.babyGender.hasValue
            val hasBirthday = it.babyBirthday.hasValue
            // Stays false while baby is null, so saving is impossible until a record has loaded.
            var changed = false
            baby?.let { b ->
                changed = !(it.babyName.text == b.babyName
                    && gender.serverValue == b.babyGender
                    && picturePath.isNullOrEmpty()
                    && birthdayPicker.serverDate == b.babyBirthday)
            }

            val enabled = hasName && hasGender && hasBirthday && changed
            it.saveButton.isEnabled = enabled
            // Both flags are set so the button neither looks active nor reacts to taps.
            it.saveButton.isClickable = enabled
        }
    }

    // Profile picture
    lateinit var pendingPhotoUri: Uri
    /**
     * Comes from the crop result; any non-empty value counts as a change in updateSaveButton.
     */
    var picturePath: String? = null

    /**
     * A grant calls onClickTakePhoto again, which then passes its check; a denial does nothing.
     */
    val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) onClickTakePhoto()
        }

    /**
     * On success the captured image goes to cropping; otherwise the media entry created beforehand
     * is deleted, but only if a Uri was recorded.
     */
    val takePhotoLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) {
            if (it) imagePathLauncher.launch(pendingPhotoUri)
            else if (::pendingPhotoUri.isInitialized) requireContext().contentResolver.delete(pendingPhotoUri, null, null)
        }
    /**
     * A null Uri means the user left the gallery without picking.
     */
    val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { imageUri ->
            if (imageUri != null) imagePathLauncher.launch(imageUri)
        }
    /**
     * Both photo sources end here; a null path leaves the previous picture and button state
     * unchanged.
     */
    val imagePathLauncher =
        registerForActivityResult(CropImageContract()) { imagePath: String? ->
            if (imagePath != null) {
                picturePath = imagePath
                updateSaveButton()
            }
        }

    /**
     * From Android 10 (Q) the write permission is not checked; below that, a missing grant goes
     * through storagePermissionLauncher, which calls back here.
     */
    fun onClickTakePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            viewLifecycleOwner.lifecycleScope.launch {
                val timestamp = System.currentTimeMillis()
                val name = MediaUtils.buildFileName("IMG", "", timestamp)
                // The same timestamp names the file and creates the media entry; a null Uri ends
                // the coroutine without opening the camera.
                val uri = MediaUtils.createImageUri(requireContext(), name, timestamp) ?: return@launch
                takePhotoLauncher.launch(uri)
                // Recorded for the result callback and for onSaveInstanceState.
                pendingPhotoUri = uri
            }
        } else {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * Each gender carries its label resource, its server code and its position in the picker list.
     */
    enum class Gender(@StringRes val stringResId: Int, val serverValue: Int, val uiIndex: Int) {
        Boy(R.string.baby_info_boy, 1, 0),
        Girl(R.string.baby_info_girl, 2, 1),
        Unsure(R.string.baby_info_boy_girl, 3, 2);

        companion object {
            /**
             * Returns null for codes outside 1 to 3.
             */
            fun fromServerValue(serverValue: Int): Gender? =
                values().find { it.serverValue == serverValue }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_edit_baby_info, container, false)
        binding = DialogEditBabyInfoBinding.bind(layout)
        // Restores the camera Uri saved in onSaveInstanceState, so a camera result arriving after
        // recreation can still be cropped or deleted.
        savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI)?.let { pendingPhotoUri = it }
        return layout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Photo source UI
        val photoDialogTitle = Html.fromHtml(
            "<b>" + getString(R.string.baby_info_photo_title) + "</b>"
        )
        val photoOptions = arrayOf(
            getString(R.string.baby_info_take_photo),
            getString(R.string.baby_info_choose_photo)
        )
        photoDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogSingleChoiceButton)
            .setTitle(photoDialogTitle)
            .setItems(photoOptions, MultiActionClickListener(photoOptions, this, 4))
            .create()

        binding?.let { b ->
            b.takePhoto.setOnClickListener(ClickDispatcher(this, 10))

            // Save button clicked
            b.saveButton.setOnClickListener(EditBabyInfoClickListener(this, 1))

            // Baby name updated
            b.babyName.setTextChangedListener(EditBabyInfoClickListener2(this))

            // Photo clicked
            b.babyPhoto.setOnClickListener(EditBabyInfoClickListener(this, 0))

            // Labels follow enum declaration order, so index 0, 1 and 2 line up with each gender's
            // uiIndex.
            val entries = Gender.values().mapIndexed { _, gender ->
                getString(gender.stringResId)
            }.toTypedArray()
            b.babyGender.setOnClickListener(GenderClickListener(b, this, entries))

            b.babyBirthday.setOnClickListener(BirthdayClickListener(this, b, 12))
            b.deleteBabyBtn.setOnClickListener(MultiClickListener(this, 5))
        }

        // Collection runs while the fragment is at least CREATED, so returning from the camera or
        // gallery does not restart it.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.babyRepository.observeBabyByCamera(viewModel.cameraId)
                .flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                .collect {
                    // Null emissions are skipped, keeping the previous baby and field values.
                    if (it == null) return@collect
                    baby = it
                    // Every field is rewritten from the record, replacing unsaved edits; an empty
                    // or null picture URL loads null, so Glide shows the placeholder.
                    binding?.let { b ->
                        // Photo
                        val url = it.babyPictureFile?.url
                        (Glide.with(this@EditBabyInfoFragment) as RequestManager)
                            .load(if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!))
                            .placeholder(R.drawable.profile_placeholder)
                            .circleCrop()
                            .into(b.babyPhoto)

                        // Baby name
                        b.babyName.text = it.babyName
                        b.babyName.clearFocus()

                        // An unknown server code, such as 0, falls back to Boy.
                        gender = Gender.fromServerValue(it.babyGender) ?: Gender.Boy
                        b.babyGender.setText(getString(gender.stringResId))

                        // Baby birthday
                        birthdayPicker.setServerDate(it.babyBirthday)
                        // The stored birthday is set in server form and shown in its UI form.
                        b.babyBirthday.setText(birthdayPicker.uiDate)
                        // Rechecked after the fields are refilled, since the record is also the
                        // baseline for "changed".
                        updateSaveButton()
                    }
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reading an unset lateinit property would throw, so the key is written only after a
        // camera Uri exists.
        if (::pendingPhotoUri.isInitialized) outState.putParcelable(KEY_PHOTO_URI, pendingPhotoUri)
    }

    /** A constant that the Java dialog handlers of this screen read; it changes nothing. */
    companion object {
        const val initialValue = 0
        /**
         * Bundle key shared by onCreateView and onSaveInstanceState.
         */
        private const val KEY_PHOTO_URI = "key_photo_uri"
    }
}
