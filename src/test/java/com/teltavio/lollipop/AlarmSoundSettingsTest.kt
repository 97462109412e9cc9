/*
 * Covers the alarm-sound settings and the services that play those sounds. The first test covers
 * the background-play screen: its sound list, and the sound-alarm switch, which leaves vibration
 * running when sound is off. The second test covers the ringtone picker for event notifications
 * and the test notification. The third checks that PushSoundService falls back to the device's
 * default alarm when the saved ringtone cannot be opened. The fourth covers the older
 * RingtoneSelectorActivity list. Each case registers every sound it expects to play with
 * ShadowMediaPlayer beforehand. A create listener captures the player the code makes, so its state
 * and data source can be checked. The screens' preferences are read back through AppUtils by key.
 */
package com.teltavio.lollipop

import android.content.Intent
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Vibrator
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.media.AppUtils
import app.settings.RingtonePickerFragment
import com.teltavio.lollipop.media.AlarmService
import com.teltavio.lollipop.push.PushData
import com.teltavio.lollipop.push.PushSoundService
import com.teltavio.lollipop.settings.RingtoneSelectorActivity
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingActivity
import com.teltavio.lollipop.usersettings.NotificationSettingActivity
import com.teltavio.lollipop.widget.SettingItemRadioButton
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.widget.SettingItemTextButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

/** The settings tab's alarm sounds: the background-play (audio monitor) alarm sound and the event notifications' ringtone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AlarmSoundSettingsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun backgroundPlayAlarmTakesTheChosenSound() {
        signUpParent("bgplay")
        val screen = tapToOpen<BackgroundPlaySettingActivity>(openSettingsTab(), R.id.setting_item_audio_monitor_setting)
        val sound = screen.findViewById<SettingItemTextButton>(R.id.layout_sound)
        assertEquals(screen.getString(R.string.setting_default_sound), sound.infoView.text.toString())
        val alarmAfter = screen.findViewById<SettingItemTextButton>(R.id.layout_alarm_after) // same unit as the delay dialog and the service
        // The row shows the number followed by the localized seconds word, so "10 " plus
        // R.string.seconds means a 10-second delay.
        assertEquals("10 " + screen.getString(R.string.seconds), alarmAfter.infoView.text.toString())
        drawScreen(screen, "background_play"); assertOnScreen(alarmAfter, screen.findViewById(R.id.layout_alarm_sound), sound, screen.findViewById(R.id.layout_vibrate))
        val beep = "android.resource://com.teltavio.lollipop/${R.raw.long_beep}"
        // MediaInfo(1000, 0) gives a one-second sound with no preparation delay; ShadowMediaPlayer
        // refuses data sources that have no registered info, so without this the preview would
        // fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beep), ShadowMediaPlayer.MediaInfo(1000, 0)) // the host plays it
        sound.performClick()
        // The dialog appears only after the click is handled, so the latest dialog is taken only
        // once it is showing.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        drawView(dialog.window!!.decorView, "alarm-sound-dialog")
        // Choosing index 2 and confirming ties the third entry both to the insistent_beep label
        // and to the beep URI asserted below.
        dialog.listView.performItemClick(null, 2, 2) // the third sound
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { sound.infoView.text.toString() == screen.getString(R.string.insistent_beep) }
        assertEquals(beep, AppUtils.getStringPref(screen, "audio_monitor_alarm_ringtone_url"))

        val alarmSound = screen.findViewById<SettingItemSwitchButton>(R.id.layout_alarm_sound)
        alarmSound.switchView.isPressed = true // a finger turns the sound alarm off
        alarmSound.switchView.performClick()
        idleUntil { sound.visibility == View.GONE }
        // The default of true in this read means a key that was never written would fail the
        // check, so false proves that the switch wrote it.
        assertEquals(false, AppUtils.getBooleanPrefOrDefault(screen, "AUDIO_MONITOR_ALARM_SOUND_ENABLE", true))
        assertTrue(screen.findViewById<SettingItemSwitchButton>(R.id.layout_vibrate).switchView.isChecked) // vibrate shows on, untouched
        // Only create() runs, with no start command, so the vibrator check right after requires
        // vibration to begin at creation while sound is off.
        Robolectric.buildService(AlarmService::class.java, Intent(screen, AlarmService::class.java)).create() // the audio alarm goes off
        assertTrue(shadowOf(screen.getSystemService(Vibrator::class.java)).isVibrating)
        alarmSound.switchView.isPressed = false // the finger is off the switch: a tap on the row turns the sound alarm back on
        alarmSound.performClick()
        idleUntil { sound.visibility == View.VISIBLE }
        drawScreen(screen, "background_play_row_tap"); assertOnScreen(alarmSound.switchView, sound)
        // Here the default is false, so true proves that the row tap wrote the setting back as
        // well as checking the switch.
        assertTrue(alarmSound.switchView.isChecked && AppUtils.getBooleanPrefOrDefault(screen, "AUDIO_MONITOR_ALARM_SOUND_ENABLE", false))
    }

    @Test
    fun eventNotificationsPlayThePickedRingtone() {
        signUpParent("ringtone")
        val screen = tapToOpen<NotificationSettingActivity>(openSettingsTab(), R.id.setting_item_event_notifications)
        val alarmSound = screen.findViewById<SettingItemSwitchButton>(R.id.layout_alarm_sound)
        alarmSound.switchView.isPressed = true // play with the alarm sound
        alarmSound.switchView.performClick()
        val ringtoneRow = screen.findViewById<SettingItemTextButton>(R.id.sub_play_with_alarm_sound)
        // The ringtone row is shown only once the switch is on, so it is clicked only after it
        // becomes visible.
        idleUntil { ringtoneRow.isShown }
        ringtoneRow.performClick() // the ringtone row opens the ringtone list
        // The picker is added to its container after the row click, so the lookup is repeated
        // until the fragment has a view.
        val picker = { screen.supportFragmentManager.findFragmentById(R.id.fragment_ringtone_container) as? RingtonePickerFragment }
        idleUntil { picker()?.view != null }
        val list = picker()!!.requireView().findViewById<RecyclerView>(R.id.list)
        // A RecyclerView binds no children until it is measured and laid out; the 1080 by 4000
        // pixel bounds are tall enough for getChildAt to reach the third row.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        drawScreen(screen, "ringtone-picker")
        val ukulele = list.getChildAt(2) as SettingItemRadioButton // below the app's own header and first tune
        // The click goes to the row's container, which is where the choice is handled, and both
        // ringtone_name and ringtone_uri are written from it.
        ukulele.container.performClick()
        assertEquals(screen.getString(R.string.ringtone_name_cute_ukulele), AppUtils.getStringPref(screen, "ringtone_name"))
        assertEquals("android.resource://com.teltavio.lollipop/${R.raw.ukulele}", AppUtils.getStringPref(screen, "ringtone_uri"))

        // After the picker is popped, the recreated row must show the chosen name, so the choice
        // survives the return to the settings screen.
        screen.supportFragmentManager.popBackStack() // back to the notification settings
        idleUntil { screen.findViewById<SettingItemTextButton>(R.id.sub_play_with_alarm_sound)?.isShown == true }
        assertEquals(screen.getString(R.string.ringtone_name_cute_ukulele), screen.findViewById<SettingItemTextButton>(R.id.sub_play_with_alarm_sound).infoView.text.toString())
        screen.findViewById<View>(R.id.send_test_notification).performClick() // a test notification rings with the alarm sound
        // generateSequence keeps calling nextStartedService until it returns null, so every
        // service started since the tap is checked for the START_ALARM action, not only the latest
        // one.
        org.junit.Assert.assertTrue(generateSequence { org.robolectric.Shadows.shadowOf(screen.application).nextStartedService }.any { it.action == "com.teltavio.lollipop.action.START_ALARM" })
    }

    @Test
    fun aRingtoneThatCannotBeOpenedRingsTheDefaultAlarm() {
        // No sign-up or screen is needed here; the service is built directly with the stored
        // ringtone preference.
        val app = RuntimeEnvironment.getApplication()
        val gone = "android.resource://com.teltavio.lollipop/2131820544" // saved by an older install, its sound since renumbered
        AppUtils.saveString(app, "ringtone_uri", gone)
        // addException makes ShadowMediaPlayer throw this IOException when the saved URI is set as
        // a data source, which is the failure the service must recover from.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(gone)), IOException("cannot open"))
        val alarm = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
        ShadowMediaPlayer.addMediaInfo(alarm, ShadowMediaPlayer.MediaInfo(60_000, 0))
        var player: ShadowMediaPlayer? = null
        // The listener keeps the last player created, so if the service makes a second player for
        // the fallback, that is the one whose state and source are checked.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        val push = PushData(action = "cryingEvent", alert = PushData.Alert(title = "Crying", body = "test"))
        // The service is started with the same START_ALARM action that the test notification
        // sends, carrying a crying event as EXTRA_PUSH_DATA.
        Robolectric.buildService(PushSoundService::class.java, Intent(app, PushSoundService::class.java)
            .setAction("com.teltavio.lollipop.action.START_ALARM").putExtra("EXTRA_PUSH_DATA", push)).create().startCommand(0, 1)
        idleUntil { player?.state == ShadowMediaPlayer.State.STARTED }
        // A started player on the default alarm URI shows that the unreadable ringtone was
        // replaced rather than left silent.
        assertEquals(alarm, player!!.dataSource)
    }

    @Test
    fun olderRingtoneListPlaysTheChosenSound() {
        // No screen of the code opens the older list; the manifest lists it, so it starts by its name.
        val list = Robolectric.buildActivity(RingtoneSelectorActivity::class.java).setup()
        val screen = list.get()
        screen.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0) // the ringer is not silenced
        val cheerful = screen.getString(R.string.ringtone_uri_cheerful_corporate)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cheerful), ShadowMediaPlayer.MediaInfo(1000, 0))
        var player: ShadowMediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        screen.findViewById<ListView>(R.id.ringtone_list).performItemClick(null, 1, 1) // the first tune, below its header
        idleUntil { player?.state == ShadowMediaPlayer.State.STARTED }
        assertEquals(DataSource.toDataSource(cheerful), player!!.dataSource)
        assertEquals(cheerful, AppUtils.getStringPref(screen, "ringtone_uri"))
        val uri = Uri.parse(cheerful) // android.resource://package/type/name names the raw sound
        // getIdentifier takes the last segment as the name, the first as the type and the
        // authority as the package; for .../raw/cheerful this resolves to R.raw.cheerful, so the
        // stored URI names a real raw sound.
        assertEquals(R.raw.cheerful, screen.resources.getIdentifier(uri.lastPathSegment, uri.pathSegments[0], uri.authority))
        list.destroy() // leaving the list stops the preview
    }
}
