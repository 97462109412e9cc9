/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance carries two
 * untyped references and an action code. onClick picks a branch by the code and casts the two
 * references to the types that branch expects. The code that builds the instance must pair the
 * code with matching objects, because a mismatch fails with a ClassCastException only when the
 * view is tapped. Most branches do little work here and hand off to a listener, navigation call,
 * dialog, popup or coroutine owned by the cast objects.
 */
package app.melvavex

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.telrenia.MonthPagerViewHolder
import app.telrenia.StoryItemViewHolder
import app.camera.CameraSettingViewHolder
import app.cameraview.volume.MusicVolumeDialogFragment
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.databinding.FragmentSignUpBinding
import com.teltavio.lollipop.databinding.ProductSelectionBinding
import com.teltavio.lollipop.databinding.SnackbarBinding
import com.teltavio.lollipop.databinding.TextInputDialogBinding
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding
import app.diary.AiDiaryGenerator
import app.diary.AiDiarySaveCoroutine
import app.diary.BirthdayPickedCallback
import app.baby.ui.DatePickerCancelListener
import app.diary.CameraActionSheet
import app.diary.DiaryPagerPresenter
import app.homepage.actions.AiAlbumClickCoroutine
import app.homepage.actions.AiAlbumGuideDialogFragment
import app.homepage.actions.TextInputDialog
import app.login.SignUpSubmitCoroutine
import app.ixvabex.ActionItemViewHolder
import app.veltenia.VelteNiaDayItem
import story.CardViewHolder
import app.summary.ui.OpenSummaryAction
import app.summary.ui.SummaryViewHolder
import app.twofactor.actions.OtpVerifyAction
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.GalleryView
import com.teltavio.lollipop.breathing.CameraAngleActivity
import camerasettings.BreathingFragment
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.Inbox
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.StoryData
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.teltavio.lollipop.veltenia.SleepListFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment
import com.teltavio.lollipop.widget.SettingItemSwitchView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch
import lollipop.ui.babylist.BabyViewHolder
import messaging.PlayerState
import videosummary.VideoSummaryMenuItemClickListener
import videosummary.VideoSummaryViewHolder

/**
 * source and view are typed Any because their real types depend on actionCode. In the fallback
 * branch, source is a Snackbar and view is the click listener it wraps.
 */
class ClickDispatcher(
    val source: Any,
    val view: Any,
    val actionCode: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Codes 0 to 18 have their own branches. Any other code, 19 included, reaches the else
        // branch, which casts source to Snackbar and view to View.OnClickListener.
        when (actionCode) {
            0 -> {
                // In branch 0, source is the gallery adapter and view is the fragment that hosts
                // it. The tapped item is read from the clicked view's tag, so the adapter must
                // have set that tag to a MelvaVexItem when binding.
                val adapter = source as MelvaVexFragment.GalleryAdapter
                val fragment = view as MelvaVexFragment
                val item = v.tag as MelvaVexFragment.MelvaVexItem
                item.gallery.objectId
                item.gallery.mediaCreatedAt
                // In selection mode, a tap toggles the item and copies its new selected flag onto
                // the GalleryView's checked state. Outside selection mode, the tap opens the
                // detail dialog instead.
                if (adapter.selectionMode) {
                    adapter.toggleSelection(item)
                    (v as GalleryView).checked = item.selected
                } else {
                    // requireFragmentManager throws IllegalStateException if the fragment is no
                    // longer attached to a manager.
                    val manager = fragment.requireFragmentManager()
                    // Set on every tap, whether or not the dialog was already showing, and before
                    // it shows, so a new dialog never sees the null its predecessor's close left.
                    fragment.viewModel.selectedGallery.value = item.gallery
                    // The tag lookup stops fast repeated taps from stacking a second detail
                    // dialog. showNow commits synchronously, so the next tap's lookup already
                    // finds the dialog.
                    if (manager.findFragmentByTag("MelvaVexDetailDF") == null) {
                        MelvaVexDetailFragment().showNow(manager, "MelvaVexDetailDF")
                    }
                }
            }
            1 -> {
                val fragment = source as BreathingFragment
                // The switch row supplies only the context for the intent. The activity is opened
                // for the fragment's camera id.
                val item = view as SettingItemSwitchView
                fragment.startActivity(
                    CameraAngleActivity.createIntent(item.context, fragment.cameraId, false)
                )
            }
            2 -> {
                val holder = source as CameraSettingViewHolder
                val dataItem = view as PlayerState
                // Opens the music volume dialog in the holder's fragment manager for the holder's
                // camera, starting from the player state's current volume.
                MusicVolumeDialogFragment.show(holder.fragmentManager, holder.cameraId, dataItem.volume)
            }
            3 -> {
                val holder = source as SummaryViewHolder
                val dataItem = view as VideoSummary
                // The summary is not opened here. The open action is handed to the holder's
                // runWhenReady.
                holder.runWhenReady(OpenSummaryAction(holder, dataItem))
            }
            4 -> {
                val context = source as Context
                val dataItem = view as Inbox
                // The inbox item is shared as plain text. The subject is the item's title, and the
                // body is its content text, a colon, then its link; for example, content "Hi" and
                // link L give "Hi: L".
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_SUBJECT, dataItem.getContentTitle(context))
                    putExtra(Intent.EXTRA_TEXT, "${dataItem.getContentText(context)}: ${dataItem.link}")
                }
                // createChooser with a null title shows the system chooser rather than starting a
                // single matching app directly.
                context.startActivity(Intent.createChooser(intent, null))
            }
            5 -> {
                val fragment = source as SleepListFragment
                val item = view as VelteNiaDayItem
                val navController = fragment.findNavController()
                // The day's date is passed under the key "date", so the sleep-details destination
                // must read it by that key. The null third argument means no NavOptions are
                // applied.
                navController.navigate(
                    R.id.to_sleep_details,
                    bundleOf("date" to item.date),
                    null
                )
            }
            6 -> {
                // BabyViewHolder Click Listener
                val holder = source as BabyViewHolder
                val baby = view as Baby
                val listener = holder.listener
                holder.bindingAdapterPosition
                // Forwards the tapped baby to the holder's listener unchanged.
                listener.onItemClick(baby)
            }
            7 -> {
                val highlight = source as PelvoFenData
                val holder = view as StoryItemViewHolder
                // Taps on highlights flagged as temporary data are dropped. Only other highlights
                // reach the holder's listener.
                if (!highlight.isTemporaryData) {
                    val listener = holder.listener
                    holder.bindingAdapterPosition
                    listener.onItemClick(highlight)
                }
            }
            8 -> {
                // MonthPagerViewHolder Click Listener
                val holder = source as MonthPagerViewHolder
                val data = view as AlbumData.StoryMonthData
                // Passes the month together with the holder's adapter position as it is at click
                // time, not as it was at bind time.
                holder.listener.onMonthClick(data, holder.bindingAdapterPosition)
            }
            9 -> {
                // CardViewHolder Click Listener
                val holder = source as CardViewHolder
                val tag = view as StoryData.Tag
                // Passes the tag together with the holder's adapter position as it is at click
                // time.
                holder.onItemInteractionListener.onTagClick(tag, holder.bindingAdapterPosition)
            }
            10 -> {
                val fragment = source as AiDiaryCreationFragment
                val binding = view as AiDiaryCreationBinding
                // The action depends on the creation state. Selecting starts generation, Editing
                // saves, and any other state ignores the tap.
                when (fragment.state) {
                    AiDiaryCreationFragment.CreationState.Selecting -> {
                        // Cancelling the earlier job first means repeated taps restart generation
                        // instead of running several generations at once. The job lives in the
                        // fragment's lifecycle scope, not the view's, so it survives a view
                        // teardown.
                        fragment.pendingJob?.cancel()
                        fragment.pendingJob = fragment.lifecycleScope.launch {
                            AiDiaryGenerator(fragment).generate()
                        }
                    }
                    AiDiaryCreationFragment.CreationState.Editing -> {
                        // The progress overlay is made visible before the save coroutine is
                        // launched. The save runs in the view lifecycle scope, so it is cancelled
                        // if the view is destroyed.
                        binding.flProgressing.visibility = View.VISIBLE
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            AiDiarySaveCoroutine(fragment, binding).save()
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            11 -> {
                val presenter = source as DiaryPagerPresenter
                // If the presenter's fragment is no longer added, the tap is ignored, which keeps
                // requireContext from throwing. When a diary is loaded, the camera action sheet
                // opens for its camera, object and position. With no diary, an error dialog is
                // shown instead.
                presenter.takeIf { it.fragment.isAdded }?.apply {
                    diary?.apply {
                        CameraActionSheet(
                            fragment.requireContext(),
                            camera_id,
                            objectId,
                            presenter,
                            position
                        ).show()
                    } ?: showErrorDialog()
                }
            }
            12 -> {
                val fragment = source as EditBabyInfoFragment
                val binding = view as SnackbarBinding
                // The picker opens on the date currently shown as the action button's text, which
                // the tracker already holds (set from the loaded baby or the last pick).
                val picker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select dates")
                    .setSelection(fragment.birthdayPicker.timeMillis)
                    .build()
                // A positive pick is delivered through FunctionSelectionListener, which wraps the
                // birthday callback with code 1. A cancel goes to the shared
                // DatePickerCancelListener.
                val callback = BirthdayPickedCallback(fragment, picker)
                picker.addOnPositiveButtonClickListener(FunctionSelectionListener(callback, 1))
                picker.addOnNegativeButtonClickListener(DatePickerCancelListener)
                // The picker is shown in the parent fragment manager under the tag "date_picker".
                picker.show(fragment.parentFragmentManager, "date_picker")
            }
            13 -> {
                // ActionItemViewHolder Click Listener
                val holder = source as ActionItemViewHolder
                val role = view as FamilyRole
                // Forwards the chosen family role to the holder's listener.
                holder.listener.onRoleSelected(role)
            }
            14 -> {
                val dialog = source as TextInputDialog
                val binding = view as TextInputDialogBinding
                // The typed text is handed to onSubmitted before dismiss runs, so the dialog is
                // still showing while its submit handler executes.
                dialog.onSubmitted((binding.inputEdit as TextInputEditText).text.toString())
                dialog.dismiss()
            }
            15 -> {
                // AiAlbumGuideDialogFragment
                val dialog = source as AiAlbumGuideDialogFragment
                val binding = view as ProductSelectionBinding
                // The album click coroutine runs in the dialog's view lifecycle scope, so it stops
                // if the dialog's view is destroyed.
                dialog.viewLifecycleOwner.lifecycleScope.launch {
                    AiAlbumClickCoroutine(dialog, binding)()
                }
            }
            16 -> {
                val fragment = source as SignUpFragment
                val binding = view as FragmentSignUpBinding
                val job = fragment.inputValidator
                // A submit is ignored while the previous validation job is still active. Only when
                // there is no job, or the last one has finished or been cancelled, is a new submit
                // coroutine launched and stored.
                if (job == null || !job.isActive) {
                    fragment.inputValidator?.cancel()
                    fragment.inputValidator = fragment.viewLifecycleOwner.lifecycleScope.launch {
                        SignUpSubmitCoroutine(fragment, binding)()
                    }
                }
            }
            17 -> {
                val fragment = source as TwoFactorOtpVerificationFragment
                val binding = view as TwoFactorButtonBinding
                // Verification runs in the fragment's lifecycle scope rather than the view's, so
                // it continues through a view teardown until the fragment itself is destroyed.
                fragment.lifecycleScope.launch {
                    OtpVerifyAction(fragment, binding)()
                }
            }
            18 -> {
                // VideoSummaryViewHolder: Menu Click Listener
                val holder = source as VideoSummaryViewHolder
                val data = view as VideoSummary
                // Opens an options popup anchored to the tapped view. Menu choices go to a
                // listener bound to this holder and this summary.
                PopupMenu(v.context, v).apply {
                    inflate(R.menu.video_summary_options)
                    setOnMenuItemClickListener(VideoSummaryMenuItemClickListener(holder, data))
                    show()
                }
            }
            // 19 was ExoPlayer's own track-selection row click (StyledPlayerControlView's private
            // TrackSelectionAdapter), merged in here by the shrinker; the real library handles it.
            else -> {
                (source as Snackbar).apply {
                    (this@ClickDispatcher.view as View.OnClickListener).onClick(v)
                    // The wrapped listener runs first. The dismiss is then reported as an action
                    // event, so snackbar callbacks can tell it apart from a timeout or swipe
                    // (dispatchDismiss is protected, so it is reached by reflection).
                    BaseTransientBottomBar::class.java.getDeclaredMethod("dispatchDismiss", Int::class.javaPrimitiveType)
                        .apply { isAccessible = true }
                        .invoke(this, BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION)
                }
            }
        }
    }
}
