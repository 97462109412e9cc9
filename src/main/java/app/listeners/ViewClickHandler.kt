/*
 * Routes clicks from many screens through one listener. The integer action fixed at construction
 * picks a branch, and that branch casts target to the type it expects before running the screen's
 * click behaviour. Only callers keep action and target type paired; a mismatched pair throws
 * ClassCastException at click time, not at construction. Any action above 28, or any negative
 * value, falls to the last branch, which treats target as the welcome screen. Actions 5 and 15
 * launch coroutines through MiscUtils, and the rest act at once on the main thread.
 */
package app.listeners

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.melvavex.MelvaVexFragment
import app.melvavex.MelvaVexVideoFragment
import app.melvavex.removeBabyAction
import app.breathing.FindBabyAnimation
import app.camera.dialog2.CameraOptionsSheet
import app.cameralist.CameraListAdapter
import app.cameralist.CameraListFragment
import app.cameraview.volume.MusicVolumeDialogFragment
import app.util.MiscUtils
import camerasetup.CameraSetupDialogFragment
import camerasettings.DetectFeatureFragment
import camerasettings.SubscriptionManageFragment
import camerasettings.navigate
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.IntroductionPageFragment
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.teltavio.lollipop.breathing.CameraAngleFailedFragment
import com.teltavio.lollipop.breathing.CameraAngleStartFragment
import com.teltavio.lollipop.breathing.LearnMoreActivity
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.seltavio.SeltaVioActivity
import com.teltavio.lollipop.purchase.PlanFeatureActivity
import com.teltavio.lollipop.purchase.WelcomeActivity
import com.teltavio.lollipop.push.DismissMusicReceiver
import com.teltavio.lollipop.push.PushSoundService
import com.teltavio.lollipop.ui.activity.HomePageActivity
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment
import com.teltavio.lollipop.widget.SettingItemSwitchView
import kotlinx.coroutines.Dispatchers
import messaging.MessagingManager
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Click listener that runs the handler selected by [action] on [target].
 */
class ViewClickHandler(val target: Any, val action: Int) :
    View.OnClickListener {
    /**
     * The clicked view v is read only by action 25, which fades that view itself; every other
     * branch acts on target.
     */
    override fun onClick(v: View) {
        when (action) {
            // Marks the introduction as seen first, then closes it.
            0 -> {
                val self = target as IntroductionPageFragment
                self.markIntroductionSeen()
                self.closeIntroduction()
            }

            // Behaves exactly like the system back button on the manual photo-add screen.
            1 -> {
                val self = target as com.teltavio.lollipop.babyalbum.ManualAddPhotosActivity
                self.onBackPressed()
            }
            // Only switches portrait to user landscape; a click while already in landscape does
            // nothing, unlike action 27, which toggles both ways.
            2 -> {
                val self = target as MelvaVexVideoFragment
                if (self.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    self.requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE)
                }
            }
            // Selection mode is entered before actionMode is read; if actionMode is still null the
            // title is skipped, and the action menu is hidden either way.
            3 -> {
                val self = target as MelvaVexFragment
                self.enterSelectionMode()
                val actionMode = self.actionMode
                if (actionMode != null) {
                    actionMode.setTitle(self.getString(R.string.view_click_handler_text))
                }
                self.setActionMenuVisible(false)
            }
            4 -> {
                val self = target as BabyInfoFragment
                // url of the current baby's picture, if any
                val babyPhotoUrl = self.babyInfoViewModel.babyLiveData.value?.babyPictureFile?.url

                // navigate to baby photo
                NavHostFragment.findNavController(self).navigate(
                    R.id.action_navigate_baby_photo,
                    bundleOf(
                        "baby_photo_url" to babyPhotoUrl,
                        "baby_id" to self.babyId
                    ),
                    null
                )
            }
            // Progress is shown before removeBabyAction starts, inside a coroutine on the scope of
            // the fragment's view lifecycle owner.
            5 -> {
                val self = target as com.teltavio.lollipop.melvavex.BabyRemoveFragment
                self.showProgress(true)
                MiscUtils.startCoroutineWithDefaults(
                    MiscUtils.getLifecycleScope(self.getViewLifecycleOwner()),
                    null,
                    null,
                    { removeBabyAction(self) },
                    3
                )
            }
            // Opens the learn-more screen on page 0; action 13 opens the same screen on page 1.
            6 -> {
                val self = target as CameraAngleFailedFragment
                val intent = Intent(self.requireActivity(), LearnMoreActivity::class.java)
                intent.putExtra("PAGE", 0)
                self.startActivity(intent)
            }
            7 -> {
                val self = target as CameraAngleStartFragment
                NavHostFragment.findNavController(self).navigate(R.id.action_CameraAngleStartFragment_to_BabyAngleVideoFragment, null, null)
            }
            8 -> {
                val self = target as com.teltavio.lollipop.breathing.FindBabyActivity
                // The cast assumes the mediator's current item is a FindBabyAnimation; any other
                // item throws here.
                val f = self.mediator.current as FindBabyAnimation
                f.onStartBreathing(self)
            }
            // Silences the alarm first: from API 31 through a broadcast to DismissMusicReceiver,
            // on older versions by stopping PushSoundService directly.
            9 -> {
                val self = target as com.teltavio.lollipop.breathing.NoBreathDetectedActivity
                // stop alarm sound
                if (Build.VERSION.SDK_INT >= 31) {
                    self.sendBroadcast(Intent(self, DismissMusicReceiver::class.java))
                }else{
                    self.stopService(Intent(self, PushSoundService::class.java))
                }
                // close breath detection
                val cameraId = self.getIntent().getStringExtra("camera_id")
                // Breath detection is switched off only when the launching intent carried a
                // camera_id; without one, the alarm still stops and navigation still happens.
                if(cameraId != null) {
                    MessagingManager.getInstance(self).sendBreathDetectionSwitch(cameraId, false)
                }
                // navigate to home page
                val intent = Intent(self, HomePageActivity::class.java)
                // NEW_TASK with CLEAR_TASK clears the existing back stack, so the home page
                // becomes the root and back cannot return to this alarm screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                self.startActivity(intent)
                self.finish()

            }
            // Reported to the adapter's item-click listener as a back click rather than handled
            // here.
            10 -> {
                (target as CameraListAdapter).mOnItemClickListener.onBackClicked()
            }
            11 -> {
                val self = target as CameraListFragment
                self.viewModel.refreshAllCameras()
            }

            12 -> {
                val self = target as CameraOptionsSheet
                // Hands a freshly created MoveAction to dismissThen.
                self.dismissThen(self.MoveAction())
            }
            13 -> {
                val self = target as SettingItemSwitchView
                val intent = Intent(self.getContext(), LearnMoreActivity::class.java)
                intent.putExtra("PAGE", 1)
                self.getContext().startActivity(intent)
            }
            // Reuses a VideoSummarySettings fragment already in the activity's manager when one
            // exists; the newly built one, with its camera_id argument, is used only otherwise.
            14 -> {
                val self = target as DetectFeatureFragment
                val context = self.requireActivity() as CameraSettingActivity
                val fragment = VideoSummarySettingsFragment()
                val bundle = Bundle()
                // cameraUid must be non-null here; otherwise !! throws before any fragment is
                // added.
                bundle.putString("camera_id", self.cameraUid!!)
                fragment.setArguments(bundle)
                val newFragment = context.supportFragmentManager.findFragmentByTag("VideoSummarySettings") ?: fragment
                context.addFragmentIfAbsent(newFragment, "VideoSummarySettings", true)
            }
            15 -> {
                val self = target as SubscriptionManageFragment
                // Unlike action 5, this coroutine runs in a new Main-dispatcher scope not tied to
                // the fragment's lifecycle.
                MiscUtils.startCoroutineWithDefaults(
                    CoroutineScope(Dispatchers.Main),
                    null,
                    null,
                    { self.navigate() },
                    3
                )
            }
            16 -> {
                val self = target as com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity
                self.onBackPressed()
            }
            17 -> {
                val self = target as CameraSetupDialogFragment
                val data = self.setupState
                // Does nothing until setupState has been set.
                if (data != null) {
                    self.setHelpAction(data, CameraSetupDialogFragment.SetupHelpAction.GET_HELP)
                }
            }
            18 -> {
                val self = target as com.teltavio.lollipop.camerasetup.CameraSetupFragment
                // mark as pending
                self.pending = true
                // Switches the page into its waiting state: the texts change, the animation
                // replaces the illustration, and the link and both buttons are hidden.
                self.titleView.setText(R.string.view_click_handler_text_3)
                self.subtitleView.setText(R.string.view_click_handler_text_4)
                self.subtitleView.setVisibility(View.VISIBLE)
                self.linkView.setVisibility(View.GONE)
                self.illustrationView.setVisibility(View.GONE)
                self.animationView.setVisibility(View.VISIBLE)
                self.primaryButton.setVisibility(View.GONE)
                self.secondaryButton.setVisibility(View.GONE)
                // The timeout and readiness flag are set only while the fragment is attached to an
                // activity.
                if (self.getActivity() != null) {
                    val activity = self.getActivity() as CameraSetupActivity
                    // schedule the setup timeout after 120 s
                    activity.scanHandler.postDelayed(activity.wifiScanTimeoutTask, 120000L)
                    // the Wi-Fi list the camera then notifies is read (gattReceiver)
                    activity.readyForWrite = true
                }
                // Timing and retry bookkeeping run only when a dialog listener is set.
                if (self.dialogListener != null) {
                    // A retry is detected by comparing the primary button's label with the retry
                    // string; hiding the button above leaves its text unchanged, so the label
                    // still shows the previous state.
                    val finalIsRetry = self.primaryButton.getText().toString() == self.getString(R.string.view_click_handler_text_2)
                    val setupActivity = self.setupActivity
                    // scanStartTime marks when this wait began.
                    setupActivity.scanStartTime = System.currentTimeMillis()
                    if (finalIsRetry) {
                        // Counts retries only, so the first attempt leaves scanRetryCount
                        // unchanged.
                        setupActivity.scanRetryCount++
                    }
                }
            }
            19 -> {
                val self = target as CameraActivity
                val controls = self.binding.controlsGroup
                // Any pending hide is cancelled before the controls go to full opacity, so the
                // auto-hide delay restarts from this click.
                controls.animate().cancel()
                controls.alpha = 1.0f
                // Example: a click at t=0 shows the controls at full opacity, and 3000 ms later
                // they fade to 0; a click at t=2000 cancels that fade, so it begins at t=5000
                // instead.
                controls.animate().alpha(0f).setStartDelay(3000L).start()
            }
            20 -> {
                val self = target as app.cameraview.LiveViewFragment
                // Closing is left to the fragment's listener.
                self.listener.onCloseClick()
            }
            21 -> {
                val self = target as app.cameraview.WidgetToolsFragment
                self.dismiss()
            }
            22 -> {
                val self = target as app.cameraview.volume.MusicBrowserDialogFragment
                val childFragmentManager: FragmentManager = self.getChildFragmentManager()
                val cameraId = self.cameraId
                val currentVolume = self.playbackState?.volume

                // The tag check keeps repeated clicks from stacking a second volume dialog on the
                // child manager.
                if (childFragmentManager.findFragmentByTag("MusicVolumeDialogFragment") == null) {
                    val msvdf = MusicVolumeDialogFragment().apply {
                        val bundle = Bundle()
                        bundle.apply {
                            putString("arg_cameraid", cameraId)
                            // A missing playback state or volume is sent as 0.
                            putInt("arg_volume", currentVolume ?: 0)
                        }
                        arguments = bundle
                    }
                    msvdf.show(childFragmentManager, "MusicVolumeDialogFragment")
                }
            }
            23 -> {
                val self = target as app.breathing.ui.BreathingViewHolder
                val viewModel = self.viewModel
                val cameraMediator = viewModel.cameraStore
                val currentUser = cameraMediator.currentUser
                // Becomes true only when a current user and a baby both exist and the user's
                // objectId is in the baby's owner list; otherwise the click does nothing.
                var amIjust = false
                if (currentUser != null) {
                    val baby = viewModel.baby
                    if (baby != null) {
                        amIjust = baby.ownerObjectIdList.contains(currentUser.objectId)
                    }
                }
                if (amIjust) {
                    val intent = Intent(self.context, BabyInfoActivity::class.java)
                    intent.putExtra (
                        "baby_id",
                        self.viewModel.baby?.objectId)
                    self.context.startActivity(intent)
                }
            }
            24 -> {
                val self = target as androidx.viewpager2.widget.ViewPager2
                // Jumps directly to page index 5 with the pager's default smooth scroll.
                self.setCurrentItem(5)
            }
            25 -> {
                val self = target as SeltaVioActivity
                // Toggles by alpha: a view at exactly 0 fades to 1, and any other alpha, even a
                // partial one mid-fade, fades to 0; the cloud label gets the same target.
                val isEnthusiastic = v.getAlpha() == 0.0f
                val justTestIsIt = if (isEnthusiastic) 1.0f else 0.0f
                v.animate().alpha(justTestIsIt).start()
                self.findViewById<TextView>(R.id.view_label_cloud).animate().alpha(justTestIsIt).start()
            }
            26 -> {
                val self = target as androidx.recyclerview.widget.RecyclerView
                // Animates the list back to its first item.
                self.smoothScrollToPosition(0)
            }
            27 -> {
                val self = target as com.teltavio.lollipop.inbox.EventVideoActivity
                // Flips between user portrait and user landscape from the current orientation, so
                // each click reverses the last.
                self.setRequestedOrientation(if (self.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
            }
            28 -> {
                val self = target as promotion.PromoFabDialog
                // The share click is logged before the chooser opens.
                self.logEvent("promo_share_click")
                val BuilderWrapper = Intent()
                // Builds a plain-text share intent with the promo title as subject; the chooser is
                // created without a title.
                BuilderWrapper.setAction("android.intent.action.SEND")
                BuilderWrapper.setType("text/plain")
                BuilderWrapper.putExtra("android.intent.extra.SUBJECT", self.promoData.contentTitle)
                val label = self.promoData.actionShareContentPrefix
                BuilderWrapper.putExtra(
                    "android.intent.extra.TEXT",
                    (if (label == null || label.isEmpty()) "" else "$label: ") + self.promoData.contentText
                )
                val createChooser = Intent.createChooser(BuilderWrapper, null)
                self.getContext().startActivity(createChooser)
            }
            else -> {
                val self = target as WelcomeActivity
                // Absent extras are forwarded as empty strings, so the plan screen always receives
                // both keys.
                val cameraId = self.getIntent().getStringExtra("CAMERA_ID") ?: ""
                val productId = self.getIntent().getStringExtra("product_id") ?: ""
                val intent = Intent(self, PlanFeatureActivity::class.java)
                intent.putExtra("CAMERA_ID", cameraId)
                intent.putExtra("product_id", productId)
                self.startActivity(intent)
                // Finishing here removes the welcome screen, so back from the plan screen does not
                // return to it.
                self.finish()
            }
        }
    }
}
