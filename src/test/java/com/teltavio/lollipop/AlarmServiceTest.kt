package com.teltavio.lollipop

import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Vibrator
import app.media.AppUtils
import com.teltavio.lollipop.media.AlarmService
import com.teltavio.lollipop.media.StreamingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The alarm loops the alarm sound and vibrates, under its notification, until it is stopped. */
@RunWith(RobolectricTestRunner::class)
class AlarmServiceTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun alarmLoopsSoundAndVibrationUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.saveBoolean(app, "AUDIO_MONITOR_ALARM_VIBRATE", true) // the background-play settings switch
        // the device's default alarm sound
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), ShadowMediaPlayer.MediaInfo(60_000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }

        // started as StreamingService starts it on an audio alarm
        val controller = Robolectric.buildService(AlarmService::class.java, Intent(app, AlarmService::class.java))
            .create().startCommand(0, 1)
        val service = controller.get()
        idleUntil { player?.isPlaying == true }
        assertTrue(player!!.isLooping)
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        val shown = shadowOf(service).lastForegroundNotification!!
        assertEquals(app.getString(R.string.audio_monitor_alarm_content_title), shown.extras.getString("android.title"))
        assertTrue(shown.extras.getCharSequence("android.text")!!.contains("lost the camera")) // raised when the stream does not come back
        // its one action ends the monitoring in the streaming service
        val end = shadowOf(shown.actions.single().actionIntent).savedIntent
        assertEquals(StreamingService::class.java.name, end.component?.className)
        assertEquals("DISABLE_BACKGROUND", end.action)

        controller.destroy() // StreamingService.stopAlarm stops it
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertFalse(vibrator.isVibrating)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
