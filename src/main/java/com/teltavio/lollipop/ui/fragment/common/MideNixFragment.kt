/*
 * Edits a baby profile. A photo taken with the camera or picked from the gallery passes through a
 * crop step into photoPath. The text, gender and date inputs each call updateSaveButton, which
 * enables binding.j only when every input has a value and something differs from the loaded Baby.
 * Saving uploads the cropped file through savePhoto, then passes the fields and the upload result
 * to the view model's saveBaby. The view model's baby flow fills the inputs, while removeRequested
 * and a fragment result drive removal.
 */
package com.teltavio.lollipop.ui.fragment.common

import android.app.DatePickerDialog
import android.content.Context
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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import app.util2.argument
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.enumclass.BabyGender
import com.teltavio.lollipop.databinding.FragmentBabyProfileBinding
import java.io.File
import java.util.Objects
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import upload.ImageUploader
import app.media.CropImageContract
import app.media.DateTracker
import app.media.MediaUtils
import com.teltavio.lollipop.widget.SettingItemTextInputButton
import java.util.Calendar
import java.util.TimeZone
import viewmodel2.MideNixViewModel
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.R

class MideNixFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that may arrive with no view
     * reach it through updateSaveButton, which returns early when it is null.
     */
    var binding: FragmentBabyProfileBinding? = null

    /**
     * Read from the fragment arguments with an empty default, and handed to the view model as its
     * construction parameter.
     */
    val babyId: String by argument("arg_baby_id", "")

    private val isRemoveUiShown: Boolean by argument("arg_is_remove_ui_shown", false)

    private val viewModel: MideNixViewModel by viewModel { parametersOf(babyId) }

    /**
     * Target of the current camera capture; kept across recreation through onSaveInstanceState and
     * onCreateView so the camera result can still find it.
     */
    var photoUri: Uri? = null

    /**
     * Last non-null value from viewModel.baby; while it is null, updateSaveButton treats the
     * profile as changed.
     */
    var baby: Baby? = null

    var mode = 1

    /**
     * On grant, the capture restarts from onClickTakePhoto, whose permission check now passes.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted -> if (isGranted) onClickTakePhoto() }

    private val cameraLauncher =
        registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { isSuccess ->
            if (isSuccess) {
                // A successful capture goes on to cropping, reading the image from the uri made
                // before launch.
                photoUri?.let { imagePickerLauncher.launch(it) }
            } else {
                // On a cancelled or failed capture, the entry created in onClickTakePhoto is
                // removed through the content resolver.
                photoUri?.let { requireContext().contentResolver.delete(it, null, null) }
            }
        }

    val galleryLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { imageUri ->
            if (imageUri != null) {
                imagePickerLauncher.launch(imageUri)
            }
        }

    /**
     * Only a non-null crop path becomes photoPath; a non-empty photoPath counts as a change and is
     * what savePhoto uploads.
     */
    val imagePickerLauncher = registerForActivityResult(CropImageContract()) { path ->
        path?.let {
            photoPath = it
            updateSaveButton()
        }
    }

    /**
     * Installed on the save coroutine, so an exception from the upload or saveBaby shows a short
     * toast instead of propagating.
     */
    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Objects.toString(throwable)
        Toast.makeText(requireContext(), R.string.main_thread_task_snackbar_2, Toast.LENGTH_SHORT).show()
    }

    data class UploadImageResult(val newFileName: String, val imageUrl: String)

    /**
     * Returns null when no photo was chosen. Otherwise it suspends until ImageUploader calls back
     * and resumes with the names it reports; if that callback never runs, the save coroutine stays
     * suspended.
     */
    suspend fun savePhoto(): UploadImageResult? {
        if (TextUtils.isEmpty(photoPath)) return null
        return suspendCoroutine { continuation ->
            val fileName = MediaUtils.buildFileName(
                "IMG", "", System.currentTimeMillis()
            )

            // The upload receives the application context rather than the fragment, plus a file
            // name built from the current time.
            ImageUploader.upload(requireActivity().applicationContext, File(photoPath), fileName) { newFileName, imageUrl ->
                continuation.resume(UploadImageResult(newFileName, imageUrl))
            }
        }
    }

    fun onClickTakePhoto() {
        // From Android 10 (Q) on, or when storage writing is already granted, the capture
        // proceeds; otherwise the permission is requested and permissionLauncher re-enters here on
        // grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Runs in the view's lifecycle scope, so creating the uri and launching the camera
            // stop if the view is destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                val currentTimeMillis = System.currentTimeMillis()
                val fileName = MediaUtils.buildFileName(
                    "IMG", "", currentTimeMillis
                )
                // The file name and the uri share one timestamp.
                val uri = MediaUtils.createImageUri(requireContext(), fileName, currentTimeMillis)
                cameraLauncher.launch(uri)
                photoUri = uri
            }
        } else {
            permissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private var dialog: AlertDialog? = null

    /**
     * Recomputed after every input change and after each baby load.
     */
    fun updateSaveButton() {
        val binding = this.binding ?: return

        val isBabyNameOk = binding.d.text.isNotEmpty()
        val isBabyBirthdayOk = binding.b.hasValue
        val isBabyGenderOk = binding.c.hasValue
        val isProfileChanged =
            baby?.let {
                // Example: with a loaded baby whose name, gender and birthday all match the inputs
                // and no new photo, this is false and the button stays disabled even though all
                // three inputs have values; choosing another gender makes it true.
                val hasChanged =
                    !(binding.d.text == it.babyName &&
                        gender.serverValue == it.babyGender &&
                        photoPath.isEmpty() &&
                        birthdayHolder.serverDate == it.babyBirthday)
                hasChanged
            } ?: true
        val isOk = isBabyNameOk && isBabyBirthdayOk && isBabyGenderOk && isProfileChanged

        binding.j.apply {
            isEnabled = isOk
            isClickable = isOk
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentBabyProfileBinding.inflate(inflater, container, false)
        this.binding = binding
        // With no saved state, the current value is kept.
        photoUri = savedInstanceState?.getParcelable<Uri>(KEY_PHOTO_URI) ?: photoUri

        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    var photoPath: String = ""

    var gender: BabyGender = BabyGender.Boy

    /**
     * Replaced with a fresh tracker on each baby load rather than mutated.
     */
    var birthdayHolder = DateTracker()

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val title = Html.fromHtml(
            "<b>" + getString(R.string.choose_photo_dialog_title) + "</b>"
        )

        val items = arrayOf(
            getString(R.string.dialog_click_listener_text),
            getString(R.string.choose_photo_dialog_text)
        )
        // Built once per view and shown on demand; the listener matches on item text, so the two
        // labels must differ for each to reach its branch.
        dialog = AlertDialog.Builder(
            requireContext(),
            R.style.DialogTheme_Alert_SnoozeDialogFragment
        ).setTitle(title)
            .setItems(items) { _, which ->
                when (items[which]) {
                    getString(R.string.dialog_click_listener_text) -> onClickTakePhoto()
                    getString(R.string.choose_photo_dialog_text) -> galleryLauncher.launch("image/*")
                }
            }.create()

        val binding = this.binding ?: return
        binding.apply {
            g.setOnClickListener { dialog?.show() }
            j.setOnClickListener {
                // Upload and save run in order in one coroutine under errorHandler; saveBaby is
                // called only after savePhoto returns.
                viewLifecycleOwner.lifecycleScope.launch(errorHandler) {
                    val uploadImageResult = savePhoto()
                    viewModel.saveBaby(d.text.toString(), gender, birthdayHolder.serverDate, uploadImageResult)
                }
            }
            d.setTextChangedListener(object : SettingItemTextInputButton.OnTextChangedListener { override fun onTextChanged2() = updateSaveButton() })
            f.setOnClickListener { requireActivity().onBackPressed() }
            // Choices follow BabyGender declaration order, so the dialog index maps straight back
            // through values()[which].
            val genderSelections = BabyGender.values().map { getString(it.stringResId) }.toTypedArray()
            c.setOnClickListener {
                AlertDialog.Builder(requireContext()).setItems(genderSelections) { _, which ->
                    gender = BabyGender.values()[which]
                    c.setText(genderSelections[which])
                    updateSaveButton()
                }.show()
            }
            b.setOnClickListener {
                DatePickerDialog(requireContext()).apply {
                    setOnDateSetListener { _, year, month, dayOfMonth ->
                        birthdayHolder.setTimeMillis(Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(year, month, dayOfMonth) }.timeInMillis)
                        b.setText(birthdayHolder.uiDate)
                        updateSaveButton()
                    }
                }.show()
            }
            i.setOnClickListener { viewModel.onRemoveClicked() }
            // A remove request opens this baby's removal page (MultiClickListener 6).
            viewLifecycleOwner.lifecycleScope.launch {
                // Setting the flow back to null before navigating consumes the event, so
                // collecting again after view recreation does not reopen the page.
                viewModel.removeRequested.collect { if (it != null) { viewModel.removeRequested.value = null; MultiClickListener(this@MideNixFragment, 6).onClick(i) } }
            }

            // When the removal page reports it has finished, the whole host activity closes.
            setFragmentResultListener("BabyRemovalFragment_request_key_finished") { _, _ ->
                requireActivity().finish()
            }

            viewLifecycleOwner.lifecycleScope.launch {
                h.visibility = if (isRemoveUiShown) View.VISIBLE else View.GONE
                viewModel.refreshBaby()
                // Null emissions are ignored; each non-null baby overwrites all inputs, so edits
                // made before a later emission are replaced.
                viewModel.baby.collect { loadedBaby ->
                    this@MideNixFragment.baby = loadedBaby ?: return@collect

                    d.text = loadedBaby.babyName ?: ""
                    // An unknown server gender keeps the current choice, which starts as Boy.
                    gender = BabyGender.values().firstOrNull { it.serverValue == loadedBaby.babyGender } ?: gender
                    c.setText(getString(gender.stringResId))
                    birthdayHolder = DateTracker().apply { setServerDate(loadedBaby.babyBirthday) }
                    b.setText(birthdayHolder.uiDate)
                    updateSaveButton()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreateView so a pending capture survives recreation.
        outState.putParcelable(KEY_PHOTO_URI, photoUri)
    }

    companion object {
        private const val KEY_PHOTO_URI = "key_photo_uri"
    }
}
