/*
 * Routes view clicks for many screens through one listener class. Each instance pairs a target
 * object with an integer action code. On a click, onClick picks the branch for that code, casts
 * the target to the type that branch expects and calls into it. Branches start activities, move
 * through a navigation graph, add or dismiss fragments and dialogs, send camera messages, write
 * preferences, validate a contact form and start a subscription purchase. The only state is the
 * target and action fixed at construction, so whoever builds a router must pair each code with a
 * target of the matching type.
 */
package app.melvavex

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleFailedFragment
import com.teltavio.lollipop.breathing.CameraAngleSuccessfulFragment
import com.teltavio.lollipop.breathing.FindBabyActivity
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.camerasettings.SubscriptionContactUsActivity
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.camerasetup.CameraSetupFragment
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.inbox.EventListFragment
import com.teltavio.lollipop.inbox.EventVideoActivity
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.sensorhistory.DataHistoryActivity
import com.teltavio.lollipop.veltenia.SleepListFragment
import com.teltavio.lollipop.veltenia.VelteNiaAdsFragment
import com.teltavio.lollipop.veltenia.SleepReportFragment
import com.teltavio.lollipop.ui.fragment.albumpage.settings.MideNixListFragment
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.widget.LollipopRefreshView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import app.breathing.BpmLightHolder
import app.repository.MusicStatusRepository
import app.cameraview.enableVideoSummaryCoroutine
import app.cameraview.volume.MusicBrowserDialogFragment
import app.cameralist.CameraListAdapter
import app.camera.dialog.DialogClickHandler
import app.camera.dialog2.CameraDialog
import app.camera.dialog2.CameraOptionsSheet
import app.camerasettings.plans.PlanUtils
import app.camerasettings.plans.RecaptchaDialogFragment
import app.media.AlertDialogFactory
import app.settings.list.ShareUserSettingsFragment
import app.summary.ui.DismissAction
import app.summary.ui.TutorialDialog
import app.summary.ui.VideoSummaryViewHolder
import camerasettings.BreathingFragment
import camerasettings.BreathingNotificationFragment
import camerasettings.DetectFeatureFragment
import camerasettings.MultiActionClickListener
import camerasettings.SubscriptionManageFragment
import camerasettings.SubscriptionTokenCallback
import dialog.LoadingDialogFragment
import kotlinx.coroutines.launch
import story2.AiTagUploadCoroutine
import messaging.MessagingManager
import promotion.PromoFabDialog
import sensor.ui.SensorViewHolder
import settings.SettingsViewHolder
import org.json.JSONObject
import androidx.navigation.fragment.NavHostFragment

/**
 * Shared click listener; [action] selects which handler runs for [target].
 */
class ClickRouter(val target: Any, val action: Int) : View.OnClickListener {
    /**
     * Codes 0 through 28 each have their own branch. Every other value, negative ones included,
     * falls to the else branch. Each branch uses an unchecked cast, so a target of the wrong type
     * throws ClassCastException when the view is clicked, not when the listener is built.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val fragment = target as MelvaVexDetailFragment
                // Opens the system app details screen. The package-scheme URI built from this
                // app's own package name selects whose details are shown.
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", fragment.requireContext().packageName, null)
                fragment.startActivity(intent)
            }
            1 -> {
                val fragment = target as BabySelectorBottomSheet
                // The clicked view's tag must hold a Baby, or the cast fails. Its objectId becomes
                // the current baby in the sheet's view model before the sheet closes.
                fragment.viewModel.setCurrentBabyUid((view.tag as Baby).objectId)
                fragment.dismiss()
            }
            2 -> {
                val fragment = target as CameraAngleFailedFragment
                // Navigates by action id with no arguments and no navigation options.
                NavHostFragment.findNavController(fragment)
                    .navigate(R.id.action_cameraAngleFailedFragment_to_cameraAngleLiveViewFragment2, null, null)
            }
            3 -> {
                val fragment = target as CameraAngleSuccessfulFragment
                // When the subscription-flow extra is true, camera settings are reopened for
                // CAMERA_ID, using an empty string when that extra is missing, and then this
                // activity finishes. Otherwise the activity only finishes.
                if (fragment.requireActivity().intent.getBooleanExtra("is_navigate_from_subscription", false)) {
                    val cameraId = fragment.requireActivity().intent.getStringExtra("CAMERA_ID") ?: ""
                    val intent = CameraSettingActivity.launcher.createIntent(fragment.requireContext(), cameraId)
                    // Assigning flags replaces any flags createIntent set rather than adding to
                    // them. CLEAR_TOP brings an existing settings activity in the task forward and
                    // closes the activities above it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    fragment.startActivity(intent)
                    fragment.requireActivity().finish()
                } else {
                    fragment.requireActivity().finish()
                }
            }
            4 -> {
                val holder = target as BpmLightHolder
                // Opens the animation with the bpm value the holder currently holds.
                holder.openBpmAnimation(holder.bpmData.bpmValue)
            }
            5 -> {
                val activity = target as FindBabyActivity
                // Breath detection is turned off first. Turning it back on is posted to the main
                // looper 1000 ms later rather than run inline.
                MessagingManager.getInstance(activity).sendBreathDetectionSwitch(activity.cameraId, false)
                // The delayed lambda reads activity.cameraId when it runs, not at click time, and
                // keeps a reference to the activity until then.
                Handler(Looper.getMainLooper())
                    .postDelayed({ MessagingManager.getInstance(activity).sendBreathDetectionSwitch(activity.cameraId, true) }, 1000L)
            }
            6 -> {
                val adapter = target as CameraListAdapter
                // Only forwards the tap to the adapter's item click listener.
                adapter.mOnItemClickListener.onAddCameraClicked()
            }
            7 -> {
                val dialog = target as CameraDialog
                // The dialog is dismissed before the listener is told which cameraId was picked.
                dialog.dismiss()
                dialog.listener.onCameraSelected(dialog.cameraId)
            }
            8 -> {
                val dialog = target as CameraOptionsSheet
                // Hands a RenameAction made from this sheet to dismissThen.
                dialog.dismissThen(dialog.RenameAction())
            }
            9 -> {
                val fragment = target as BreathingFragment
                val activity = fragment.requireActivity() as CameraSettingActivity
                // Reuses the fragment already registered under the NotificationFragment tag if
                // there is one, and otherwise creates a new BreathingNotificationFragment. The
                // same tag is used for both the lookup and addFragmentIfAbsent, so the two stay in
                // step. The cast assumes the host is CameraSettingActivity.
                activity.addFragmentIfAbsent(
                    activity.supportFragmentManager
                        .findFragmentByTag("NotificationFragment") ?: BreathingNotificationFragment(),
                    "NotificationFragment",
                    true
                )
            }
            10 -> {
                val fragment = target as DetectFeatureFragment
                val activity = fragment.requireActivity() as CameraSettingActivity
                // Same pattern as the notification branch, using the BreathingFragment tag. A
                // fragment already in the manager is reused instead of a new one being created.
                activity.addFragmentIfAbsent(
                    activity.supportFragmentManager
                        .findFragmentByTag("BreathingFragment") ?: BreathingFragment(),
                    "BreathingFragment",
                    true
                )
            }
            11 -> {
                val activity = target as SubscriptionContactUsActivity
                // editText may be null, so each field falls back to an empty value. The three
                // values stay CharSequence until validation passes.
                val name = activity.findViewById<TextInputLayout>(R.id.text_input_name)
                    .editText?.text ?: ""
                val email = activity.findViewById<TextInputLayout>(R.id.text_input_email)
                    .editText?.text ?: ""
                val feedback =
                    activity.findViewById<TextInputLayout>(R.id.text_input_feedback)
                        .editText?.text ?: ""
                // Each empty field gets its own error message, so one click can mark all three
                // fields.
                if (name.isEmpty()) {
                    activity.findViewById<TextInputLayout>(R.id.text_input_name).error = "Name is necessary"
                }
                if (email.isEmpty()) {
                    activity.findViewById<TextInputLayout>(R.id.text_input_email).error = "Email is necessary"
                }
                if (feedback.isEmpty()) {
                    activity.findViewById<TextInputLayout>(R.id.text_input_feedback).error = "Feedback is necessary"
                }
                // Submission goes ahead only when no field carries an error. Example: name "A", an
                // empty email and feedback "B" set only the email error, so this check fails and
                // nothing is sent.
                if (activity.findViewById<TextInputLayout>(R.id.text_input_name).error == null &&
                    activity.findViewById<TextInputLayout>(R.id.text_input_email).error == null &&
                    activity.findViewById<TextInputLayout>(R.id.text_input_feedback).error == null
                ) {
                    // The text is copied into Strings here so that later edits to the fields
                    // cannot change what is sent.
                    val nameText = name.toString()
                    val emailText = email.toString()
                    val feedbackText = feedback.toString()
                    val cameraId = activity.intent.getStringExtra("CAMERA_ID")
                    // Without a CAMERA_ID extra nothing is sent and no message is shown.
                    if (cameraId != null) {
                        // While a fragment with the progress tag is found in the manager, no
                        // second loading dialog is added.
                        if (activity.supportFragmentManager
                                .findFragmentByTag("tag_progress_dialog") == null
                        ) {
                            LoadingDialogFragment.newInstance()
                                .show(
                                    activity.supportFragmentManager,
                                    "tag_progress_dialog"
                                )
                        }
                        // The same four values go to SubscriptionTokenCallback and into the
                        // dialog's arguments bundle. The fragment manager restores a fragment's
                        // arguments when it re-creates the fragment, but it does not restore
                        // constructor arguments.
                        RecaptchaDialogFragment(
                            SubscriptionTokenCallback(
                                activity,
                                cameraId,
                                nameText,
                                emailText,
                                feedbackText
                            )
                        ).apply {
                            arguments = bundleOf("arg_camera_id" to cameraId, "arg_name" to nameText,
                                "arg_email" to emailText, "arg_feedback" to feedbackText)
                        }.show(activity.supportFragmentManager, "contact us")
                    }
                }
            }
            12 -> {
                val fragment = target as SubscriptionManageFragment
                val intent = Intent("android.intent.action.VIEW")
                // ACTION_VIEW on the subscriptions URL is handled by whichever installed app
                // claims that link. If no app can handle it, startActivity throws
                // ActivityNotFoundException.
                intent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
                fragment.startActivity(intent)
            }
            13 -> {
                val fragment = target as ShareUserSettingsFragment
                val uid: String = fragment.shareUserItem.userId
                // Nothing happens if the fragment is detached, its activity is finishing or the
                // share user's id is empty.
                if (fragment.activity != null) {
                    if (!fragment.activity!!.isFinishing && !TextUtils.isEmpty(uid)) {
                        val activity = fragment.activity!!
                        val confirmText = fragment.getString(R.string.click_router_text_2)
                        val positiveClick = MultiActionClickListener(
                            fragment,
                            uid,
                            3
                        )
                        // Any progress dialog is dismissed before the confirmation dialog is
                        // built.
                        fragment.dismissProgressDialog()
                        val builder = AlertDialogFactory.newBuilder(activity, confirmText)
                        // The positive button runs MultiActionClickListener for this uid. The
                        // negative button has a null listener, so it only closes the dialog.
                        builder.setPositiveButton(R.string.click_router_positive, positiveClick)
                        builder.setNegativeButton(R.string.snooze_dialog_fragment_negative, null)
                        val dialog = builder.create()
                        // The dialog is stored on the fragment before it is shown and is shown
                        // through that field, so the fragment holds the instance on screen.
                        fragment.dialog = dialog
                        // Taps outside the dialog do not cancel it, so the user has to pick one of
                        // the two buttons.
                        dialog.setCanceledOnTouchOutside(false)
                        fragment.dialog!!.show()
                    }
                }
            }
            14 -> {
                val fragment = target as CameraSetupFragment
                // Runs only while the fragment is attached. The cast assumes the host is
                // CameraSetupActivity.
                if (fragment.activity != null) {
                    (fragment.activity as CameraSetupActivity).showErrorDialog(R.string.click_router_error)
                }
            }
            15 -> {
                val fragment = target as MusicBrowserDialogFragment
                // Shows the spinner and hides the empty-state group before asking the repository
                // for music status again. requireView throws IllegalStateException if the fragment
                // has no view.
                fragment.requireView().findViewById<LollipopRefreshView>(R.id.progress_bar).visibility = View.VISIBLE
                fragment.requireView().findViewById<Group>(R.id.group_music_empty).visibility = View.GONE
                val repository = MusicStatusRepository.getInstance(fragment.requireContext())
                // The request is keyed by the fragment's cameraId. Views updated here are not
                // reset on this path.
                repository.requestMusicStatus(fragment.cameraId)
            }
            16 -> {
                val holder = target as SettingsViewHolder
                val context = holder.itemView.context
                if (context != null) {
                    val cameraId = holder.cameraId
                    // Starts camera settings for this holder's camera, using the item view's
                    // context.
                    context.startActivity(
                        CameraSettingActivity.launcher.createIntent(context, cameraId)
                    )
                }
            }
            17 -> {
                val holder = target as SensorViewHolder
                val context = holder.itemView.context
                if (context != null) {
                    val currentCameraId = holder.viewModel.cameraId
                    val intent =
                        Intent(context, DataHistoryActivity::class.java).apply {
                            putExtra(
                                "arg_camera_id",
                                currentCameraId
                            )
                            // The camera id goes under arg_camera_id, and page index 1 goes under
                            // ARG_PAGE.
                            putExtra("ARG_PAGE", 1)
                        }
                    context.startActivity(intent)
                }
            }
            18 -> {
                val fragment = target as TutorialDialog
                // When isCvrActive is true, the spinner is shown, the start button is hidden and
                // the enable call is launched through the view model with a DismissAction for this
                // dialog. INVISIBLE keeps the button's layout space, so the layout does not shift.
                // When it is false, the care page opens for the view model's camera, passing the
                // simple class name TutorialDialog and an empty string.
                if (fragment.isCvrActive) {
                    fragment.view?.findViewById<CircularProgressIndicator>(R.id.progress_bar)
                        ?.visibility = View.VISIBLE
                    fragment.startButton.visibility = View.INVISIBLE
                    fragment.viewModel.launchDataLoad { fragment.viewModel.enableVideoSummaryCoroutine(DismissAction(fragment)) }
                } else {
                    fragment.requireContext().startActivity(
                        CarePageActivity.launcher.createIntent(
                            fragment.requireContext(),
                            fragment.viewModel.cameraId,
                            TutorialDialog::class.java
                                .simpleName,
                            ""
                        )
                    )
                }
            }
            19 -> {
                val holder = target as VideoSummaryViewHolder
                // A new TutorialDialog is created on every tap and shown under the
                // VideoSummaryIntro tag.
                TutorialDialog().show(
                    holder.fragmentManager,
                    "VideoSummaryIntro"
                )
            }
            20 -> {
                val fragment = target as EventListFragment
                // Only clears the refreshing flag in the view model.
                fragment.viewModel.refreshing.setValue(
                    false
                )
            }
            21 -> {
                val activity = target as EventVideoActivity
                // The || stops at the first true value, so on API 29 and above no permission check
                // is made and the video is saved directly. Below 29, the video is saved only if
                // WRITE_EXTERNAL_STORAGE is already granted. Otherwise the permission request is
                // launched through resultLauncher.
                if (Build.VERSION.SDK_INT >= 29 ||
                    ContextCompat.checkSelfPermission(
                            activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) ==
                        PackageManager.PERMISSION_GRANTED
                ) {
                    activity.saveVideo()
                } else {
                    activity.resultLauncher
                        .launch(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                }
            }
            22 -> {
                val dialog = target as PromoFabDialog
                // The close event is logged before the preference is written and the dialog
                // dismissed.
                dialog.logEvent("promo_close_click")
                val preferences = dialog.repository
                // A missing set reads as null and is treated as empty. The + operator builds a new
                // set instead of changing the instance getStringSet returned, which must not be
                // modified in place. A name already present leaves the set as it was. Example:
                // {"a"} plus "b" gives {"a","b"}.
                val closedSet = dialog.repository.sp.getStringSet("closed_promotion_set", null)
                val updatedSet = (closedSet ?: emptySet<String>()) + dialog.promoData.promotionName
                val editor = preferences.sp.edit()
                editor.putStringSet("closed_promotion_set", updatedSet)
                // apply writes to disk asynchronously, so dismissing right away does not wait for
                // the write.
                editor.apply()
                dialog.dismiss()
            }
            23 -> {
                val activity = target as CarePageActivity
                val selectedCamera = activity.viewModel.selectedBabyCamera
                // A selected camera the user does not own gets an error. A null camera passes on
                // to the next checks.
                if (selectedCamera != null && !selectedCamera.isOwner) {
                    activity.showErrorDialog(R.string.action_click_listener_text)
                } else {
                    // A null current user counts as unverified. That dialog cannot be cancelled
                    // and has only the DialogClickHandler positive button.
                    val userEmailVerified = activity.userViewModel.currentUser?.isEmailVerified ?: false
                    if (!userEmailVerified) {
                        val builder = androidx.appcompat.app.AlertDialog.Builder(
                            activity,
                            R.style.DialogTheme_Alert_SnoozeDialogFragment
                        )
                        builder.setMessage(R.string.click_router_text_4)
                        builder.setPositiveButton(
                                R.string.click_router_text,
                                DialogClickHandler(
                                    activity,
                                    9
                                )
                            )
                            .setCancelable(false)
                            .create().show()
                    } else {
                        val cameraId = activity.cameraId
                        // An empty cameraId stops the flow with an error before any plan is read.
                        if (cameraId.isEmpty()) {
                            activity.showErrorDialog(R.string.click_router_error_2)
                        } else {
                            // A conflict needs a non-empty plan. Status "active" conflicts when
                            // the platform is anything other than GooglePlay. An empty status
                            // falls back to camera.isSavePlanV2Active(). Any other status, a null camera,
                            // null JSON or a parse exception counts as no conflict.
                            val hasConflict =
                                activity.viewModel.selectedBabyCamera?.let { camera ->
                                    val plansJson = camera.mSavePlansV2
                                    if (plansJson != null && !PlanUtils.SavePlansHolder.parser.isEmptyPlans(plansJson)) {
                                        try {
                                            val status = PlanUtils.SavePlansHolder.parser.readPlanField(
                                                plansJson,
                                                "status"
                                            )
                                            // Example: status "active" with platform "GooglePlay"
                                            // gives false here and is left to the next check. The
                                            // same status with any other platform gives true.
                                            if (status == "active") {
                                                PlanUtils.SavePlansHolder.parser
                                                    .readPlanField(plansJson, "platform") != "GooglePlay"
                                            } else if (status == "") {
                                                camera.isSavePlanV2Active()
                                            } else {
                                                false
                                            }
                                        } catch (e: Exception) {
                                            false
                                        }
                                    } else {
                                        false
                                    }
                                } ?: false
                            if (hasConflict) {
                                activity.showErrorDialog(R.string.click_router_error_4)
                            } else {
                                // This flag is true only when plans are non-empty, status is
                                // active, platform is GooglePlay and the view model finds no
                                // Google Play purchase for this camera. The && chain stops at the
                                // first false, so hasGpPurchaseForCamera runs only when the first
                                // three hold. An exception counts as no conflict.
                                val hasGoogleConflict =
                                    activity.viewModel.selectedBabyCamera?.let { camera ->
                                        val plansJson = camera.mSavePlansV2
                                        if (plansJson != null) {
                                            try {
                                                !PlanUtils.SavePlansHolder.parser.isEmptyPlans(plansJson) &&
                                                    PlanUtils.SavePlansHolder.parser.readPlanField(plansJson, "status") == "active" &&
                                                    PlanUtils.SavePlansHolder.parser.readPlanField(plansJson, "platform") == "GooglePlay" &&
                                                    !activity.viewModel.hasGpPurchaseForCamera()
                                            } catch (e: Exception) {
                                                false
                                            }
                                        } else {
                                            false
                                        }
                                    } ?: false
                                if (hasGoogleConflict) {
                                    activity.showErrorDialog(R.string.click_router_error_3)
                                } else {
                                    // The dialog is shown without returning, so the status checks
                                    // and billing below still run after it.
                                    if (activity
                                            .viewModel
                                            .lastPlanIndex >= 2
                                    ) {
                                        activity.showErrorDialog(R.string.action_click_listener_text_2)
                                    }
                                    // Reads LOLCARE.status from the plans JSON. Example:
                                    // {"LOLCARE":{"status":"active"}} gives an empty string, and a
                                    // missing LOLCARE object or empty JSON also gives an empty
                                    // string. An empty result goes on to billing.
                                    val lolcareStatus =
                                        activity.viewModel.selectedBabyCamera?.let { camera ->
                                            val plansJson = camera.mSavePlansV2
                                            if (plansJson != null && !(plansJson.isEmpty() ||
                                                    JSONObject(plansJson).optJSONObject("LOLCARE") == null)
                                            ) {
                                                var status = try {
                                                    JSONObject(plansJson).optJSONObject("LOLCARE")
                                                        ?.optString("status") ?: ""
                                                } catch (e: Exception) {
                                                    ""
                                                }
                                                // only these two states are reported further
                                                if (status != "billing_issue" && status != "incomplete") {
                                                    status = ""
                                                }
                                                status
                                            } else {
                                                ""
                                            }
                                        } ?: ""
                                    when (lolcareStatus) {
                                        "billing_issue" -> {
                                            // The platform comes from LOLCARE.platform and is an
                                            // empty string when the JSON is empty, the object is
                                            // missing or parsing throws.
                                            val platform =
                                                activity.viewModel.selectedBabyCamera
                                                    ?.let { camera ->
                                                        val plansJson = camera.mSavePlansV2
                                                        if (plansJson != null &&
                                                            plansJson.isNotEmpty()
                                                        ) {
                                                            try {
                                                                val lolcare =
                                                                    JSONObject(plansJson).optJSONObject(
                                                                            "LOLCARE"
                                                                        )
                                                                lolcare?.optString("platform") ?: ""
                                                            } catch (e: Exception) {
                                                                ""
                                                            }
                                                        } else {
                                                            ""
                                                        }
                                                    } ?: ""
                                            // The platform string fills the placeholder in
                                            // click_router_text_3. The spread passes it as a
                                            // single vararg.
                                            val message =
                                                String.format(
                                                    activity.getString(R.string.click_router_text_3),
                                                    *arrayOf(platform)
                                                )
                                            activity.showMessageDialog(message, true)
                                        }
                                        "incomplete" -> {
                                            activity.showErrorDialog(R.string.click_router_error_5)
                                        }
                                        else -> {
                                            // The product is picked by the card pager's current
                                            // page index. subscriptionSelector must be set before
                                            // this tap, or !! throws NullPointerException. A null
                                            // product skips both billing and analytics.
                                            val skuDetail =
                                                activity.subscriptionSelector!!.subscription
                                                    .productAt(
                                                        activity.findViewById<ViewPager2>(
                                                                R.id.card_pager
                                                            )
                                                            .currentItem
                                                    )
                                            skuDetail?.let { sku ->
                                                activity.viewModel.startBillingProcess(
                                                    sku,
                                                    activity.cameraId,
                                                    activity
                                                )
                                                // The product id and the plan_no extra are stored on
                                                // the activity after billing has started. planNo is
                                                // an empty string when the extra is absent.
                                                activity.extra = sku.productId
                                                activity.planNo =
                                                    activity.intent.getStringExtra(
                                                        "plan_no"
                                                    ) ?: ""
                                                // A non-empty planNo marks the tap as coming from
                                                // edm; otherwise it is marked as coming from app.
                                                val entrySource =
                                                    if (activity.planNo.isNotEmpty()) {
                                                        "edm"
                                                    } else {
                                                        "app"
                                                    }
                                                val analytics =
                                                    FirebaseAnalytics.getInstance(activity)
                                                // The bundle carries the product id, the activity's
                                                // static viewCount widened to Long, the entry source
                                                // and a fixed Android source.
                                                val bundle = Bundle().apply {
                                                    putString(
                                                        "product",
                                                        activity.extra
                                                    )
                                                    putLong(
                                                        "view_count",
                                                        CarePageActivity.viewCount.toLong()
                                                    )
                                                    putString("entrySource", entrySource)
                                                    putString(
                                                        "source",
                                                        "Android"
                                                    )
                                                }
                                                // The event is logged only on the path where a
                                                // product was found and billing was started.
                                                analytics.logEvent("iap_streaming_cta_tap", bundle)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            24 -> {
                val fragment = target as SleepListFragment
                val activity = fragment.activity
                // Sends a back press to the host activity, and does nothing when the fragment is
                // detached.
                activity?.onBackPressed()
            }
            25 -> {
                val fragment = target as VelteNiaAdsFragment
                val activity = fragment.activity
                // Same as the sleep list branch: a back press to the host activity, skipped when
                // the fragment is detached.
                activity?.onBackPressed()
            }
            26 -> {
                val fragment = target as SleepReportFragment
                // navigateUp moves to the parent destination in the fragment's navigation graph.
                NavHostFragment.findNavController(fragment)
                    .navigateUp()
            }
            27 -> {
                val fragment = target as MideNixListFragment
                // Same upward navigation as the sleep report branch.
                NavHostFragment.findNavController(fragment)
                    .navigateUp()
            }
            28 -> {
                val fragment = target as AiTagPreviewFragment
                // The tag upload runs in the view's lifecycle scope, so it is cancelled if the view is
                // destroyed first.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    // When binding is null nothing is uploaded. Otherwise the upload runs with the
                    // non-null binding.
                    fragment.binding?.let { fragment.AiTagUploadCoroutine(it) }
                }
            }
            else -> {
                val fragment = target as AiDiaryCreationFragment
                // Navigates to the tag selection destination first, then closes the storage quota
                // dialog if it is still showing.
                NavHostFragment.findNavController(
                        fragment
                    )
                    .navigate(
                        R.id.gallery_to_select_tag_dialog,
                        null,
                        null
                    )
                if (fragment.reachTotalStorageQuotaDialog
                        .isShowing()
                ) {
                    fragment.reachTotalStorageQuotaDialog.dismiss()
                }
            }
        }
    }
}
