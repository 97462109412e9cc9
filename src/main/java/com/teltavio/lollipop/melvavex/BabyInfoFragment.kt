/*
 * Edits a baby profile: a nickname, a gender, a birthday and an optional photo, either for a new
 * baby or for one loaded by id. The host BabyInfoActivity supplies the id and the custom action
 * bar, and receives title, photo-click and save-state callbacks through
 * OnFragmentInteractionListener. For an existing baby, the view model's babyLiveData fills the
 * form. Every form change calls updateSaveButton to enable or disable the save action. On save,
 * the host is expected to call saveNewBaby when babyId is empty and updateExistingBaby otherwise;
 * both upload any local photo first, then send the collected fields through the view model.
 */
package com.teltavio.lollipop.melvavex

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.api.FileUploader
import apiresult.ApiResult
import app.melvavex.BabyInfoBirthdayListener
import app.melvavex.BabyInfoButtonListener
import app.melvavex.BabyInfoViewModel
import app.melvavex.createBabyCoroutine
import app.melvavex.ownerIdLoadJob
import app.melvavex.refreshCamera
import app.melvavex.updateBaby
import app.melvavex.updateParseCameraName
import app.melvavex.DialogCancelListener
import app.melvavex.FileDownloadContinuation
import app.melvavex.GenderPickerClickListener
import app.melvavex.PictureDownloadCallback
import com.teltavio.lollipop.R
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.widget.SettingItemDialogButton
import com.teltavio.lollipop.widget.SettingItemTextInputButton
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import app.camera.dialog.AppRequestManager
import app.camera.dialog.UrlCacheKey
import app.listeners.ViewClickHandler
import app.media.AlertDialogFactory
import app.media.DateTracker
import app.media.MediaUtils
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class BabyInfoFragment : Fragment(), View.OnClickListener {

    /**
     * Callbacks the host activity must implement, checked in onAttach before any other lifecycle
     * step uses listener.
     */
    interface OnFragmentInteractionListener {
        fun onTitleChanged(title: String)
        fun onSaveEnabledChanged(enabled: Boolean)
        fun onPhotoClicked()
    }

    companion object {
        private const val ZERO = 0
    }

    /**
     * Koin builds the view model with babyId as its parameter, so babyId must be assigned (in
     * onAttach) before this property is first read.
     */
    val babyInfoViewModel by viewModel<BabyInfoViewModel> { parametersOf(babyId) }

    lateinit var listener: OnFragmentInteractionListener
    /**
     * Holds the chosen birthday as UTC millis; a timeMillis of 0 is treated as "nothing chosen
     * yet" by the date picker below.
     */
    var dateTracker = DateTracker()

    /**
     * Empty means a new baby is being created; non-empty selects an existing record to edit.
     */
    lateinit var babyId: String
    var baby: Baby? = null

    // local photo path
    var photoPath: String? = null

    // UI items that need to be wired up
    lateinit var babyPhoto: ImageView
    lateinit var nickNameView: SettingItemTextInputButton
    /**
     * Zero-based picker index: 0 boy, 1 girl, 2 unsure; it is converted to the 1-3 gender code
     * when saving.
     */
    var genderIndex: Int = 0
    lateinit var genderView: SettingItemDialogButton
    lateinit var birthdayView: SettingItemDialogButton

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Casting to BabyInfoActivity means the fragment can only be hosted by that activity; any
        // other host throws before the listener check runs.
        babyId = (requireActivity() as BabyInfoActivity).babyId
        if (activity is OnFragmentInteractionListener) {
            listener = activity as OnFragmentInteractionListener
        } else {
            throw RuntimeException(
                    context.toString() + " must implement BabyInfoFragment.OnFragmentInteractionListener"
            )
        }
    }

    /**
     * Handles clicks for the birthday button and the profile photo, which both register this
     * fragment as their listener.
     */
    override fun onClick(v: View?) {

        val id = v?.id
        when {
            id == R.id.btn_setting_birthday -> {
                // Clearing nickname focus first keeps the keyboard and edit state from lingering
                // under the dialog.
                nickNameView.clearEditFocus()

                // Preselects the stored birthday, or today when none is set yet.
                var timeMillis: Long =
                        if (dateTracker.timeMillis != 0L) {
                            dateTracker.timeMillis
                        } else {
                            Calendar.getInstance().timeInMillis
                        }
                val builder = MaterialDatePicker.Builder.datePicker()
                val picker = builder
                        .setTitleText("Select dates")
                        .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                        .setSelection(timeMillis)
                        .build()
                // The positive-button listener gets both the fragment and the picker, so the
                // selection handling lives outside this class.
                picker.addOnPositiveButtonClickListener(BabyInfoBirthdayListener(this, picker))
                picker.addOnCancelListener(DialogCancelListener.babyInfo)
                picker.show(requireActivity().supportFragmentManager, "date_picker")
            }
            id == R.id.imageview_setting_profilephoto -> {
                nickNameView.clearEditFocus()
                // This is handled by BabyInfoActivity
                listener.onPhotoClicked()
            }
        }
    }

    /**
     * Formats UTC millis as a long date; for example, 0 becomes "January 01, 1970" in an English
     * locale.
     */
    fun formatDate(utcTime: Long): String {
        val dateFormat = DateFormat.getInstance() as SimpleDateFormat
        // MaterialDatePicker selections are UTC midnights, so formatting in UTC keeps the day from
        // shifting in negative-offset time zones.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        dateFormat.applyPattern("MMMM dd, yyyy")
        return dateFormat.format(utcTime)
    }

    /**
     * Wires the views, sets the new-versus-existing UI and then observes the baby so that loaded
     * data overwrites the defaults.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        babyPhoto = view.findViewById(R.id.imageview_setting_profilephoto)

        babyPhoto.setOnClickListener(this)

        val parentActivity = (requireActivity() as BabyInfoActivity)
        // Shows the save text in the host action bar; updateSaveButton below decides whether it is
        // enabled.
        parentActivity.getCustomActionBar().rightText.visibility = View.VISIBLE

        nickNameView = view.findViewById(R.id.stbtn_setting_nickname)
        nickNameView.setTextChangedListener(BabyInfoButtonListener(this))

        // For a new baby, focus the nickname and force the soft keyboard open so typing can start
        // at once.
        if (babyId.isEmpty()) {
            val window = requireActivity().window
            nickNameView.editText.requestFocus()
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        genderView = view.findViewById(R.id.sdbtn_setting_gender)
        var genderOptions: Array<String>
        // IntRef and ObjectRef are shared mutable holders, so the gender click listener can keep
        // the last chosen index and title across clicks; the index starts at 0 and the title
        // starts as the boy string.
        val itemIndex = Ref.IntRef()

        genderOptions = arrayOf(
                getString(R.string.baby_profile_gender_boy),
                getString(R.string.baby_profile_gender_girl),
                getString(R.string.baby_profile_gender_unsure))

        val title = Ref.ObjectRef<String>()
        title.element = getString(R.string.baby_profile_gender_boy)

        genderView.setOnClickListener(
                GenderPickerClickListener(this, genderOptions, itemIndex, title))

        birthdayView = view.findViewById(R.id.btn_setting_birthday)
        birthdayView.setOnClickListener(this)

        // Sets the initial save state before any data arrives; for a new baby this usually leaves
        // save disabled until all fields are filled.
        updateSaveButton()

        // Remove button
        if (babyId.length > ZERO) {
            // Only an existing baby can be removed, so the warning and the remove button are shown
            // only when babyId is non-empty.
            view.findViewById<TextView>(R.id.tv_warning_msg).visibility = View.VISIBLE
            val button = view.findViewById<MaterialButton>(R.id.btn_remove_baby)
            button.visibility = View.VISIBLE
            // The remove button's click goes to ViewClickHandler with this fragment and the code
            // 4.
            button.setOnClickListener(ViewClickHandler(this, 4))
        } else {
            view.findViewById<TextView>(R.id.tv_warning_msg).visibility = View.GONE
            view.findViewById<MaterialButton>(R.id.btn_remove_baby).visibility = View.GONE
        }

        val profilePhoto = view.findViewById<ImageView>(R.id.imageview_setting_profilephoto)
        // The transition name must match the one the host uses for the shared-element photo
        // transition.
        ViewCompat.setTransitionName(profilePhoto, "BabyInfoActivity.PROFILE:PHOTO")

        // Each emission replaces the cached baby and refills every field, so it also overwrites
        // any unsaved edits.
        babyInfoViewModel.babyLiveData.observe(viewLifecycleOwner, { baby ->
            this.baby = baby

            val glide = Glide.with(this) as AppRequestManager
            // let is applied to a possibly null url; both null and "" are mapped to a null model,
            // so Glide shows the placeholder.
            glide.load(baby.babyPictureFile?.url.let {
                if (TextUtils.isEmpty(it))
                    null
                else
                    UrlCacheKey(it!!)
            }).placeholder(R.drawable.ic_launcher_background).centerCrop().into(babyPhoto)
            nickNameView.text = baby.babyName
            nickNameView.clearFocus()
            // Maps the stored gender code to the picker index: 1 gives 0, 2 gives 1, and any other
            // value (including 3) gives 2.
            when (baby.babyGender) {
                1 -> {
                    genderView.setText(getString(R.string.baby_profile_gender_boy))
                    genderIndex = 0
                }
                2 -> {
                    genderView.setText(getString(R.string.baby_profile_gender_girl))
                    genderIndex = 1
                }
                else -> {
                    genderView.setText(getString(R.string.baby_profile_gender_unsure))
                    genderIndex = 2
                }
            }
            // The label shows whatever timeMillis the tracker holds after the server date is
            // stored.
            dateTracker.setServerDate(baby.babyBirthday)
            birthdayView.setText(formatDate(dateTracker.timeMillis))
            listener.onTitleChanged(getString(R.string.common_baby_profile))

            // Recomputed here because baby is now non-null, which switches the save rule to
            // "modified and complete".
            updateSaveButton()
        })
    }

    /**
     * Saves edits to an existing baby: uploads the photo if one was picked, updates the baby,
     * renames the camera and then closes the activity; any failure of the baby update shows a
     * dialog and stops there.
     */
    suspend fun updateExistingBaby() {

        val name = nickNameView.text
        val birthday = dateTracker.timeMillis
        // gender code: 1 boy, 2 girl, 3 unsure
        val gender =
                when (genderIndex) {
                    0 -> {
                        1
                    }
                    1 -> {
                        2
                    }
                    2 -> {
                        3
                    }
                    else -> {
                        1
                    }
                }
        // Without a new local photo, picUrl stays null and no upload is made.
        val picUrl =
                if (TextUtils.isEmpty(photoPath)) {
                    null
                } else {

                    // The coroutine stays suspended until FileDownloadContinuation resumes it with
                    // a String? that becomes picUrl.
                    suspendCoroutine<String?> {
                        val photoFile = File(photoPath!!)
                        val fileName =
                                MediaUtils.buildFileName("IMG", "", System.currentTimeMillis())
                        FileUploader.uploadFile(
                                requireActivity().applicationContext,
                                photoFile,
                                fileName,
                                FileDownloadContinuation(it, photoFile))
                    }
                }


        when (val babyRsult = babyInfoViewModel.updateBaby(
                    name,
                    gender,
                    picUrl,
                    birthday
            )) {
            // A null result is treated as an API error.
            null -> {
                AlertDialogFactory.show(requireContext(), R.string.internal_api_errors)
                return
            }
            is ApiResult.Error -> {
                babyRsult.response?.errorBody()?.string()
                AlertDialogFactory.show(requireContext(), R.string.internal_api_errors)
                return
            }
            is ApiResult.Loading -> {
                AlertDialogFactory.show(requireContext(), R.string.internal_api_wait)
                return
            }
            is ApiResult.Success -> {
            }
        }

        // Runs only after a successful baby update and sends the nickname; its failure is logged
        // but does not stop the activity from finishing.
        when (val babyRsult = babyInfoViewModel.updateParseCameraName(
                    nickNameView.text
            )) {
            null, is ApiResult.Loading -> {
            }
            is ApiResult.Error -> {
                Log.d("BabyInfoFragment", "Error: ${babyRsult.response?.errorBody()?.string()}")
            }
            is ApiResult.Success -> {
                // The camera data is refreshed only when the rename succeeded.
                babyInfoViewModel.refreshCamera()
            }
        }

        babyInfoViewModel.refresh()

        // finish() returns Unit, so the fallback runs only when the fragment has no activity, and
        // shows the dialog only if a context is still attached.
        activity?.finish() ?: run {
            context?.let { AlertDialogFactory.show(it, R.string.internal_api_errors) }
        }
    }

    /**
     * Creates a new baby: uploads the photo under a name based on the owner id, creates the record
     * and, on success, opens camera setup for it.
     */
    suspend fun saveNewBaby() {
        val ownerId = babyInfoViewModel.ownerIdLoadJob()
        // For example, an ownerId of "abc" produces the upload name "abc_baby".
        val picName = "${ownerId}_baby"

        val picUrl =

                if (TextUtils.isEmpty(photoPath)) {
                    null
                } else {
                    // Suspends until PictureDownloadCallback resumes it with the upload result.
                    suspendCoroutine<String?> {
                        val photoFile = File(photoPath!!)
                        FileUploader.uploadFile(
                                requireActivity().applicationContext,
                                photoFile,
                                picName,
                                PictureDownloadCallback(it, photoFile))
                    }
                }

        // gender code: 1 boy, 2 girl, 3 unsure
        val gender =
                when (genderIndex) {
                    0 -> {
                        1
                    }
                    1 -> {
                        2
                    }
                    2 -> {
                        3
                    }
                    else -> {
                        1
                    }
                }

        // The fourth argument is always an empty string, and a missing picture URL is also sent as
        // "".
        when (val createBabyResponse = babyInfoViewModel.createBabyCoroutine(
                    dateTracker.timeMillis,
                    gender,
                    nickNameView.text,
                    "",
                    picUrl ?: ""
            )) {
            is ApiResult.Error -> {
                createBabyResponse.response?.errorBody()?.string()
                AlertDialogFactory.show(requireContext(), R.string.internal_api_errors)
                return
            }
            is ApiResult.Loading -> {
                AlertDialogFactory.show(requireContext(), R.string.internal_api_wait)
                return
            }
            is ApiResult.Success -> {
                // Refreshes the view model before leaving for camera setup with the new baby's
                // objectId and name.
                babyInfoViewModel.refresh()
                val createdBaby = createBabyResponse.data.result

                startActivity(
                        CameraSetupActivity.createIntent(
                                requireActivity(),
                                createdBaby.objectId,
                                createdBaby.baby_name
                        )
                )
            }
        }
    }

    /**
     * Enables the action-bar save only when nickname, birthday and gender all have values, and,
     * for an existing baby, only when something differs from the loaded record.
     */
    fun updateSaveButton() {
        val nicknameOk = nickNameView.text.length > 0
        val birthdayOk = birthdayView.hasValue
        val genderOk = genderView.hasValue

        // Gender is compared via code minus 1, so a stored 2 matches genderIndex 1; any picked
        // photo counts as a change.
        val isModified =
                (baby != null &&
                        (nickNameView.text != baby?.babyName ||
                                genderIndex != baby?.babyGender!!.toInt() - 1 ||
                                photoPath != null ||
                                dateTracker.serverDate != baby?.babyBirthday))

        val parentActivity = requireActivity() as BabyInfoActivity

        val shouldEnable =
                nicknameOk &&
                        birthdayOk &&
                        genderOk

        val actionBar = parentActivity.getCustomActionBar()

        // A new baby needs only complete fields; an existing baby also needs isModified, so
        // reverting all edits disables save again.
        when {
            baby == null && shouldEnable -> {
                actionBar.rightAction.isEnabled = true
                actionBar.rightText.isEnabled = true
                actionBar.rightIcon.isEnabled = true
                actionBar.rightAction.isClickable = true
                actionBar.setRightTextColor(Color.parseColor("#7ED4E6"))
            }
            shouldEnable && isModified -> {
                actionBar.rightAction.isEnabled = true
                actionBar.rightText.isEnabled = true
                actionBar.rightIcon.isEnabled = true
                actionBar.rightAction.isClickable = true
                actionBar.setRightTextColor(Color.parseColor("#7ED4E6"))
            }
            else -> {
                // All four action-bar properties are reset together, so the enabled and disabled
                // branches always leave them in the same consistent state.
                actionBar.rightAction.isEnabled = false
                actionBar.rightText.isEnabled = false
                actionBar.rightIcon.isEnabled = false
                actionBar.rightAction.isClickable = false
                actionBar.setRightTextColor(Color.parseColor("#CCCCCC"))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_melvavex_babyinfo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
