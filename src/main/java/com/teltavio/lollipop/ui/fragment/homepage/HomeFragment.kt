/*
 * Shows the currently selected baby on the home screen: name, titled name, round photo, an edit
 * icon and a date. The view binding exists only between onCreateView and onDestroyView, so every
 * use goes through the nullable field or a non-null copy taken in onViewCreated. onViewCreated
 * asks for notification permission, then creates the baby picker popup before it launches
 * homeObserverCoroutine on the view lifecycle scope. Choosing a different baby in the popup saves
 * its id through the view model's prefs and redraws with bindBaby.
 */
package com.teltavio.lollipop.ui.fragment.homepage

import java.text.SimpleDateFormat
import java.util.Locale
import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.veltenia.ClickDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.HomeFragmentBinding
import app.homepage.actions.homeObserverCoroutine
import app.camera.dialog.UrlCacheKey
import kotlinx.coroutines.launch
import app.diary.MultiClickListener
import org.koin.androidx.viewmodel.ext.android.viewModel
import permission.AsyncResult
import app.ui.babies.BabyPickerPopup
import app.homepage.HomeViewModel
import java.util.Date
import com.bumptech.glide.Glide

class HomeFragment : Fragment() {

    private val tag = "HomeFragment"

    val viewModel: HomeViewModel by viewModel()

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no destroyed view
     * hierarchy while it sits on the back stack.
     */
    private var binding: HomeFragmentBinding? = null

    /**
     * Assigned in onViewCreated; bindBaby calls setSelectedBaby on it, so calling bindBaby any
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var babyNamePopupWindow: BabyPickerPopup

    private val notificationPermission = AsyncResult(this, Manifest.permission.POST_NOTIFICATIONS)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = HomeFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ! ask push notification
        viewLifecycleOwner.lifecycleScope.launch {
            // Launched in the view lifecycle scope, so the suspended request is cancelled if the
            // view is destroyed first.
            notificationPermission.request(Build.VERSION_CODES.TIRAMISU)
        }

        binding?.let { fragBinding ->
            babyNamePopupWindow = BabyPickerPopup(
                requireContext(),
                fragBinding.root,
                false,
                object : BabyPickerPopup.BabyPickerListener {
                    override fun onBabySelected(baby: Baby) {
                        // Only a different baby changes prefs and the screen; picking the baby
                        // already current just closes the popup.
                        if (baby.objectId != viewModel.getCurrentBabyUid()) {
                            viewModel.prefs.setCurrentBabyUid(baby.objectId)
                            // Reads the field rather than the captured fragBinding, so a selection
                            // after onDestroyView does not touch a dead view.
                            binding?.let { binding ->
                                bindBaby(binding, baby)
                            }
                        }
                        babyNamePopupWindow.dismiss()
                    }

                    override fun onAddBaby() {
                    }
                }
            )

            viewLifecycleOwner.lifecycleScope.launch {
                // Started after babyNamePopupWindow is assigned, so code run from here can rely on
                // the popup existing.
                homeObserverCoroutine(fragBinding)
            }

            fragBinding.tvBabyName.setOnClickListener(
                MultiClickListener(this, 7)
            )


            fragBinding.rlBabyInfo.setOnClickListener(
                ClickDispatcher(this, 11)
            )
        }
    }

    fun bindBaby(binding: HomeFragmentBinding, baby: Baby) {
        babyNamePopupWindow.setSelectedBaby(baby)

        binding.tvBabyName.text = baby.babyName
        binding.tvBabyNameTitle.text = getString(R.string.baby_name_title, baby.babyName)

        Glide.with(requireContext())
            .load(
                baby.babyPictureFile?.url?.let {
                    // A null picture file, a null url or an empty url all give Glide a null model,
                    // so the face drawable is shown instead of a failed load.
                    if (TextUtils.isEmpty(it)) null else UrlCacheKey(it)
                }
            )
            .placeholder(R.drawable.face)
            .error(R.drawable.face)
            .circleCrop()
            .into(binding.ivBabyPhoto)

        // Edit rights come from the view model's current baby, not from the baby argument. For
        // example, user objectId "u1" with ownerObjectIdList ["u1", "u2"] shows the edit icon and
        // keeps the row clickable. With no user, findCurrentBaby is never called and the icon is
        // GONE.
        val user = viewModel.session.currentUser
        val current = if (user != null) viewModel.findCurrentBaby() else null
        val canEdit = user != null && current != null && current.ownerObjectIdList.contains(user.objectId)

        binding.ivEditBabyImage.visibility = if (canEdit) View.VISIBLE else View.GONE

        // disable baby click if the user cannot edit
        binding.rlBabyInfo.isClickable = canEdit

        // Falls back from birthday to due day to the current time, taking the first non-empty
        // field. Locale.US keeps the numeric "yyyy-MM-dd" parse the same whatever the device
        // locale.
        val birthday: Date = if (baby.babyBirthday.isNotEmpty()) {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(baby.babyBirthday)
        } else if (baby.babyDueDay.isNotEmpty()) {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(baby.babyDueDay)
        } else {
            Date()
        }

        binding.babyDate.setDate(birthday)
    }

    companion object {
        const val NO_POSITION = 0
    }
}
