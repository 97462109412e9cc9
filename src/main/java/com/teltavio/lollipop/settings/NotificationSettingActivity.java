/*
 * Hosts the notification settings screen: it places NotificationSettingsFragment in the container
 * on first creation and answers that fragment's callbacks. These cover the do-not-disturb switch
 * and its from/to time pickers, the duration picker, a test push, system notification settings and
 * a ringtone picker with a preview. Do-not-disturb times are stored as seconds since UTC midnight
 * under two preference keys. Each change sends the whole range again through
 * PreferenceUtils.setDoNotDisturb.
 */
package com.teltavio.lollipop.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltavio.lollipop.ActionBarBaseActivity;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.push.PushData;
import com.teltavio.lollipop.push.PushSoundService;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.teltavio.lollipop.utils.PushNotifier;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NotificationSettingActivity extends ActionBarBaseActivity implements View.OnClickListener,
        NotificationSettingsFragment.NotificationSettingsListener, RingtonePickerFragment.RingtonePickerListener {

    /**
     * The preview last started; it is stopped before a new preview plays and in onDestroy.
     */
    private Ringtone previewRingtone;

    /**
     * Lists the notification_duration entries; the click listener stores the tapped index under
     * play_duration, so tapping the third entry stores 2.
     */
    public static class DurationPickerFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext(), R.style.ThemeOverlay_AppCompat_Dialog)
                    .a(R.array.notification_duration, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceUtils.putInt(requireContext(), "play_duration", which);
                        }
                    })
                    .a();

        }
    }

    /**
     * When either time key is missing, both bounds are sent as -1; otherwise both stored second
     * values are sent with the enabled flag.
     */
    private void saveDndRange(boolean dndEnabled) {
        long startTimeSecond = -1;
        long endTimeSecond = -1;
        if (PreferenceUtils.contains(NotificationSettingActivity.this, "do_not_disturb_from_second")
                && PreferenceUtils.contains(NotificationSettingActivity.this, "do_not_disturb_to_second")) {
            startTimeSecond = PreferenceUtils.getLong(NotificationSettingActivity.this, "do_not_disturb_from_second");
            endTimeSecond = PreferenceUtils.getLong(NotificationSettingActivity.this, "do_not_disturb_to_second");
        }
        PreferenceUtils.setDoNotDisturb(dndEnabled, startTimeSecond, endTimeSecond);
    }

    /**
     * Converts the instant to UTC hour and minute and stores seconds since UTC midnight, dropping
     * seconds. For example, 22:00 local at UTC+2 is 20:00 UTC and is stored as 72000.
     */
    private void storeDndTime(Calendar calendar, boolean isStart) {
        String key = isStart ? "do_not_disturb_from_second" : "do_not_disturb_to_second";
        Calendar newCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        newCalendar.setTimeInMillis(calendar.getTimeInMillis());
        long second = newCalendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + newCalendar.get(Calendar.MINUTE) * 60;
        PreferenceUtils.putLong(NotificationSettingActivity.this, key, second);
    }

    /**
     * Rebuilds a local time from today's UTC midnight plus the stored seconds, so 72000 becomes
     * 20:00 UTC, shown as 22:00 at UTC+2.
     */
    private Calendar getDndTime(boolean isFrom) {
        String key = isFrom ? "do_not_disturb_from_second" : "do_not_disturb_to_second";
        Calendar currentCalendar = Calendar.getInstance();
        if (PreferenceUtils.contains(NotificationSettingActivity.this, key)) {
            Calendar newCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            newCalendar.set(Calendar.HOUR_OF_DAY, 0);
            newCalendar.set(Calendar.MINUTE, 0);
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
            long milliSecond = PreferenceUtils.getLong(NotificationSettingActivity.this, key);
            long time = newCalendar.getTimeInMillis() + milliSecond * 1000;
            currentCalendar.setTimeInMillis(time);
        } else {
            // Without a stored value the defaults are 22:00 local for the start and 08:00 local
            // for the end; the default is written back so the key exists from then on.
            currentCalendar.set(Calendar.HOUR_OF_DAY, isFrom ? 22 : 8);
            currentCalendar.set(Calendar.MINUTE, 0);
            currentCalendar.set(Calendar.SECOND, 0);
            currentCalendar.set(Calendar.MILLISECOND, 0);
            storeDndTime(currentCalendar, isFrom);
        }
        return currentCalendar;
    }

    private void showTimePicker(final boolean isStart) {
        Calendar calendar = getDndTime(isStart);
        // The chosen time is applied to today's local date, stored in UTC seconds, and the range
        // is saved with do-not-disturb turned on.
        TimePickerDialog dialog = new TimePickerDialog(NotificationSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar time = Calendar.getInstance();
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                storeDndTime(time, isStart);
                saveDndRange(true);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        dialog.show();
    }

    @Override
    protected void setupActionBar() {
        titleBar.setTitle(R.string.notification_screen_title);
        titleBar.setLeftActionIcon(R.drawable.left_arrow);
        titleBar.setLeftActionClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only this title bar button is handled, and it acts as back.
            case R.id.title_bar_btn_1: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so it is not added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().
                    beginTransaction().
                    b(R.id.container, NotificationSettingsFragment.newInstance()).
                    a();
        }
    }

    @Override
    public void onDndEnabledChanged(boolean enabled) {
        saveDndRange(enabled);
    }

    @Override
    public void openNotificationSettings() {
        // Android O and later open the system page for this app's notification settings; older
        // versions show an in-app fragment that back can pop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .b(R.id.container, NotificationPermissionFragment.newInstance())
                    .addToBackStack(null)
                    .a();
        }
    }

    @Override
    public void showDurationPicker() {
        DurationPickerFragment f = new DurationPickerFragment();
        f.show(getSupportFragmentManager(), "duration picker");
    }

    @Override
    public void sendTestPush() {
        PushData notification = PushData.create(getString(R.string.app_name), getString(R.string.review_testing_notification));
        // With play_with_alarm_sound set, the test goes through the sound service; otherwise it is
        // shown as a plain notification.
        if (PreferenceUtils.getBoolean(getApplicationContext(), "play_with_alarm_sound")) {
            PushSoundService.Companion.start(getApplicationContext(), notification);
        } else {
            PushNotifier.showNotification(getApplicationContext(), notification);
        }
    }

    @Override
    public void openRingtonePicker() {
        getSupportFragmentManager()
                .beginTransaction()
                .b(R.id.container, RingtonePickerFragment.newInstance())
                .addToBackStack(null)
                .a();
    }

    @Override
    public void onDndFromClick() {
        showTimePicker(true);
    }

    @Override
    public void onDndToClick() {
        showTimePicker(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the preview so it does not keep playing after the screen is gone.
        if (previewRingtone != null && previewRingtone.isPlaying()) {
            previewRingtone.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRingtoneSelected(RingtoneInfo rt) {
        // Any playing preview is stopped first, even when rt is null.
        if (previewRingtone != null && previewRingtone.isPlaying()) {
            previewRingtone.stop();
        }
        if (rt != null) {
            PreferenceUtils.putString(this, "ringtone_name", rt.getName());
            PreferenceUtils.putString(this, "ringtone_uri", rt.getUri());
            // Name and uri are saved for every selection, but a uri equal to the none string is
            // not previewed.
            if (!getString(R.string.none).equals(rt.getUri())) {
                previewRingtone = RingtoneManager.getRingtone(getApplicationContext(), Uri.parse(rt.getUri()));
                if (previewRingtone != null) {
                    previewRingtone.play();
                }
            }
        }
    }
}
