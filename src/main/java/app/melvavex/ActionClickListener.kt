/*
 * Routes one View click to one of several screen-specific actions picked by kind. Each branch
 * casts target and argument to the types it expects, so a mismatched pair fails with
 * ClassCastException when the click happens, not when the listener is built. Kinds 0 through 10
 * each have their own branch, and any other value falls into the two-factor verification branch.
 * Most branches start an activity, call a listener or call a view model. Kind 10 and the fallback
 * branch instead launch coroutines in the fragment's lifecycleScope, so that work ends when the
 * fragment's lifecycle is destroyed.
 */
package app.melvavex

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import app.telrenia.ConstraintItemViewHolder
import app.cameralist.CameraListAdapter
import app.cameralist.CameraRecord
import app.cameraview.CameraViewModel
import app.diary.NoOpAction
import app.inbox.EventViewHolder
import app.login.LoginOtpSubmitCoroutine
import app.ixvabex.LocaleAwareViewHolder
import app.summary.ui.ReloadSummaryAction
import app.summary.ui.SummaryViewHolder
import app.twofactor.actions.AccountVerifyRequestAction
import app.twofactor.actions.PasswordVerifyAction
import app.widget.WidgetViewHolder
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.camerasetup.CameraSetupHelpActivity
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment
import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment
import com.teltavio.lollipop.databinding.PhraseListAdapterBinding
import com.teltavio.lollipop.databinding.LoginButtonBinding
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding
import kotlinx.coroutines.launch
import com.teltavio.lollipop.R

/**
 * Click listener shared by several screens; [kind] selects which action runs
 * on [target] and [argument].
 */
class ActionClickListener(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // No branch checks types first, so the kind chosen at construction must match the classes
        // its branch casts to.
        when (kind) {
            0 -> {
                val adapter = target as MelvaVexFragment.HeaderAdapter
                val holder = argument as MelvaVexFragment.HeaderAdapter.HeaderViewHolder
                // The baby-info screen opens only when the current user owns the selected baby;
                // for non-owners the click does nothing.
                if (adapter.viewModel.isOwnerOfCurrentBaby()) {
                    val context = holder.itemView.context
                    val intent = Intent(holder.itemView.context, BabyInfoActivity::class.java)
                    // The uid is read from the adapter's view model at click time, so it is
                    // whichever baby is current then, not the one current when the row was bound.
                    intent.putExtra("baby_id", adapter.viewModel.getCurrentBabyUid())
                    context.startActivity(intent)
                }
            }
            1 -> {
                val adapter = target as CameraListAdapter
                val cameraInfo = argument as CameraRecord
                val cameraUid = cameraInfo.cameraUid
                val service = adapter.streamingService
                // With no streaming service attached, the click is ignored.
                if (service != null) {
                    service.restartSession(cameraUid)
                }
            }
            2 -> {
                val button = target as Button
                val activity = argument as CameraSetupHelpActivity
                // Making the button unclickable before going back stops further taps from
                // triggering more back presses.
                button.isClickable = false
                activity.onBackPressed()
            }
            3 -> {
                val activity = target as CameraActivity
                val viewModel = argument as CameraViewModel
                // The camera id comes from the view model at click time; this activity is not
                // finished, so it stays on the back stack.
                activity.startActivity(MainActivity.createIntent(activity, viewModel.cameraId))
            }
            4 -> {
                val button = target as Button
                val holder = argument as WidgetViewHolder
                val context = button.context
                val buttonContext = button.context
                val cameraId = holder.cameraId
                context.startActivity(CarePageActivity.launcher.createIntent(buttonContext, cameraId, WidgetViewHolder::class.java.simpleName, ""))
            }
            5 -> {
                val adapter = target as SummaryViewHolder
                val item = argument as VideoSummary
                // The reload is not run here; it is wrapped in an action and handed to the holder,
                // and runWhenReady decides when it runs.
                adapter.runWhenReady(ReloadSummaryAction(adapter, item))
            }
            6 -> {
                val holder = target as EventViewHolder
                val event = argument as Event
                holder.listener.onEventClick(event)
            }
            7 -> {
                val data = target as PelvoFenData
                val holder = argument as ConstraintItemViewHolder
                // Temporary entries ignore clicks, so only non-temporary data reaches the holder's
                // listener.
                if (!data.isTemporaryData) {
                    val listener = holder.listener
                    listener.onItemClick(data)
                }
            }
            8 -> {
                val fragment = target as DiarySubscriptionFragment
                @Suppress("UNCHECKED_CAST")
                val map = argument as HashMap<String, ProductDetails>
                val babyCamera = fragment.viewModel.babyCamera
                // A null babyCamera counts like ownership, so purchase is blocked only when a
                // camera is known and the user does not own it.
                if (babyCamera == null || babyCamera.isOwner) {
                    val details = fragment.findProductDetails(map, true)
                    // When no details come back, a dialog with a no-op action is shown and billing
                    // is not started.
                    if (details == null) {
                        fragment.showConfirmDialog(R.string.action_click_listener_text_2, NoOpAction)
                    } else {
                        details.toString()
                        fragment.viewModel.launchBillingFlow(
                            fragment.requireActivity(),
                            fragment.cameraId,
                            details,
                        )
                    }
                } else {
                    // Non-owners get a different dialog and never reach the billing flow.
                    fragment.showConfirmDialog(R.string.action_click_listener_text, NoOpAction)
                }
            }
            9 -> {
                val holder = target as LocaleAwareViewHolder
                val binding = argument as PhraseListAdapterBinding
                // The texts are read from the row's views at click time, so whatever was bound
                // there last is what gets shared.
                holder.listener.onShareText(
                    binding.tvPhrase.text.toString(),
                    binding.tvSavedRole.text.toString(),
                    binding.tvDaysCounter.text.toString(),
                )
            }
            10 -> {
                val fragment = target as LoginOtpVerificationFragment
                val binding = argument as LoginButtonBinding
                val timerJob = fragment.otpTimerJob
                // Submission runs only when a timer job exists and has finished; while it is
                // active, or if it was never created, taps are ignored.
                if (timerJob != null && !timerJob.isActive) {
                    fragment.lifecycleScope.launch {
                        LoginOtpSubmitCoroutine(fragment, binding)()
                    }
                }
            }
            else -> {
                // Any kind outside 0 to 10 lands here, so a wrong kind value shows up as a cast
                // failure in this branch.
                val fragment = target as TwoFactorAccountVerificationFragment
                val binding = argument as TwoFactorAccountBinding
                val tietPassword = binding.tietPassword
                val inputMethodManager = fragment.requireContext()
                    .getSystemService("input_method") as InputMethodManager
                // Hides the keyboard from the password field before the progress overlay appears.
                inputMethodManager.hideSoftInputFromWindow(tietPassword.windowToken, 0)
                val currentBinding = fragment.binding
                // When the fragment's binding is null, only the overlay is skipped; verification
                // still starts below.
                if (currentBinding != null) {
                    val flProgressing = currentBinding.flProgressing
                    // 0 is View.VISIBLE; nothing in this listener hides the overlay again.
                    flProgressing.visibility = 0
                }
                // isInitial picks the path: true runs password verification and false requests
                // account verification, so exactly one coroutine is launched per click.
                val usePassword = fragment.viewModel.isInitial
                if (usePassword) {
                    fragment.lifecycleScope.launch {
                        PasswordVerifyAction(fragment, binding)()
                    }
                } else if (!usePassword) {
                    fragment.lifecycleScope.launch {
                        AccountVerifyRequestAction(fragment, binding)()
                    }
                }
            }
        }
    }
}
