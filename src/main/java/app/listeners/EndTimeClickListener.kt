package app.listeners

import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.veltenia.EndTimePickerListener
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment
import com.teltavio.lollipop.widget.SettingItemNormalView
import java.util.Calendar

/**
 * Click handler shared by several screens; [kind] picks the action, [first] and [second] are what
 * that action works on. Each screen's kind is listed below.
 */
class EndTimeClickListener(private val first: Any?, private val second: Any?, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // AI album, search baby photos: done opens the tag preview with the found photos still selected.
            0 -> {
                val fragment = first as com.teltavio.lollipop.babyalbum.SearchBabyPhotosFragment
                fragment.lifecycleScope.launch { fragment.searchFooterTap(second as com.teltavio.lollipop.databinding.SearchBabyPhotosBinding) }
            }
            // Breathing settings: the check-breathing row opens the camera angle check of this camera.
            2 -> {
                val fragment = first as camerasettings.BreathingFragment
                fragment.startActivity(com.teltavio.lollipop.breathing.CameraAngleActivity.createIntent(fragment.requireContext(), fragment.cameraId, false))
            }
            // Subscription info: the upgrade button opens the care plan page of this camera.
            3 -> {
                val activity = first as SubscriptionInfoActivity
                activity.startActivity(CarePageActivity.launcher.createIntent(activity, second as String, "subscription_info", ""))
            }
            // Sleep record editing: the end-time row opens a time picker on the stored end hour.
            4 -> {
                val item = first as SettingItemNormalView
                val fragment = second as SleepEditDataDialogFragment
                val hour = fragment.endTimeCalendar.get(Calendar.HOUR_OF_DAY)
                TimePickerDialog(item.context, EndTimePickerListener(fragment, item, view), hour, 0,
                    DateFormat.is24HourFormat(item.context)).show()
            }
            // Inspiring phrase card: the share button shares this phrase as an image.
            8 -> (first as app.ixvabex.GestureCardViewHolder).listener.onPhraseShareRequested(second as com.teltavio.lollipop.data.UserPhrase)
            // Log-in page: the log-in button runs the login with the typed account.
            9 -> {
                val fragment = first as com.teltavio.lollipop.ui.fragment.startpage.LoginFragment
                fragment.lifecycleScope.launch { app.login.LoginButtonAction(fragment, second as com.teltavio.lollipop.databinding.LoginBinding)() }
            }
            // Sleep log ads page: skip leaves the sleep log.
            6 -> (second as androidx.fragment.app.Fragment).requireActivity().finish()
        }
    }
}
