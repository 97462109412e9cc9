/*
 * Runs as a foreground service that loops an alarm ringtone and a vibration pattern until the
 * service is destroyed. onCreate posts the foreground notification first. It then reads the sound,
 * ringtone and vibration preferences, starts asynchronous preparation of a looping player, starts
 * vibrating and reports a start event. onDestroy stops the player and the vibration and reports a
 * cancellation. The notification's action sends a DISABLE_BACKGROUND intent to StreamingService.
 */
package com.teltavio.lollipop.media

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import com.teltavio.lollipop.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.core.graphics.drawable.IconCompat
import notification.NotificationHelper
import org.json.JSONObject
import player.PreparedListener
import telemetry.PlaybackEventReporter
import app.media.AppUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * This is a service to do the following:
 * 1. Play alarm sound on loop.
 * 2. Vibrate on loop.
 */
class AlarmService : Service() {
    companion object {}

    /**
     * Created lazily on first use, and onDestroy uses it as well, so a player is created and
     * released even when sound is disabled.
     */
    private val mediaPlayer: MediaPlayer by lazy { MediaPlayer().apply { setOnPreparedListener(PreparedListener(this)) } }
    /**
     * Nullable because the system service lookup may return null, and every use goes through safe
     * calls.
     */
    private val vibrator: Vibrator? by lazy { getSystemService(VIBRATOR_SERVICE) as Vibrator? }

    private fun createNotification(): Notification {
        val title = getString(R.string.audio_monitor_alarm_content_title)
        val content = getString(R.string.audio_monitor_alert)
        val smallIcon = R.drawable.ic_notification

        // The notification is posted on the channel with this id, and on Android 8 and later it
        // appears only if that channel exists.
        val builder = NotificationCompat.Builder(this, "0091_alarm_sound")
        builder.setSmallIcon(smallIcon)
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setLargeIcon(NotificationHelper.instance.getNotificationAttribute(applicationContext))
        builder.setCategory("alarm")
        builder.setContentIntent(NotificationHelper.instance.getDefaultIntent(this))

        val buttonText = getString(R.string.txt_end_monitoring)
        val targetIntent = Intent(applicationContext, StreamingService::class.java)
        targetIntent.action = "DISABLE_BACKGROUND"
        // With request code 1 and FLAG_UPDATE_CURRENT, repeated calls update the same
        // PendingIntent. FLAG_IMMUTABLE is added on Android 12 and later, where a mutability flag
        // is required.
        val pendingIntent = PendingIntent.getService(this, 1, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0))

        builder.addAction(NotificationCompat.Action(null as IconCompat?, buttonText, pendingIntent))
        builder.setPriority(Notification.PRIORITY_MAX)
        builder.setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
        return builder.build()
    }

    private fun startAlarmForeground() {
        // Android 11 and later take the foreground service type explicitly. Both branches use the
        // same notification id, so a later call replaces the notification instead of adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(1002, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(1002, createNotification())
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        // Start foreground first
        startAlarmForeground()
        // Start alarm
        val alarmEnabled = AppUtils.getBooleanPrefOrDefault(this, "AUDIO_MONITOR_ALARM_SOUND_ENABLE", true)
        val ringtoneUrl = AppUtils.getStringPref(this, "audio_monitor_alarm_ringtone_url")
        // TextUtils.isEmpty treats null as empty, so a missing or blank saved URL falls back to
        // the system default alarm sound.
        val alarmRingtoneUri = if (!TextUtils.isEmpty(ringtoneUrl)) {
            Uri.parse(ringtoneUrl)
        } else {
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        }
        // Sound and vibration default to on when the prefs were never set, as the settings show.
        val vibrationEnabled = AppUtils.getBooleanPrefOrDefault(this, "AUDIO_MONITOR_ALARM_VIBRATE", true)
        // Any exception while setting up the player is recorded to Crashlytics, and vibration and
        // the start event still go ahead.
        try {
            if (alarmEnabled) {
                mediaPlayer.apply {
                    isLooping = true
                    setDataSource(applicationContext, alarmRingtoneUri)
                    // Alarm usage plays the sound as an alarm, so its level follows the device's
                    // alarm volume.
                    setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build())
                    prepareAsync()
                }
            }
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
        if (vibrationEnabled) {
            // The pattern waits 0 ms, vibrates 500 ms and pauses 500 ms. Repeat index 0 loops the
            // whole pattern until cancel() is called.
            vibrator?.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 500, 500), 0))
        }

        // The report records which ringtone was chosen, even if setting it up failed above.
        PlaybackEventReporter.getInstance(this@AlarmService).sendEvent(null, "background_play_start_alert", JSONObject().apply {
            put("alarm_enable", alarmEnabled)
            put("alarm_sound", alarmRingtoneUri.toString())
            put("vibration_enable", vibrationEnabled)
        })
    }

    override fun onDestroy() {
        // Release foreground
        stopForeground(true)
        // Stop alarm
        mediaPlayer.apply {
            try {
                stop()
            } catch (ex: IllegalStateException) {
                // A player that never started cannot be stopped; it is still released below.
            }
            // release runs whether or not stop threw, which frees the player's native resources.
            release()
        }
        vibrator?.cancel()
        PlaybackEventReporter.getInstance(this@AlarmService).sendEvent(null, "background_play_alert_cancelled", null)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each start request repeats startForeground with the same id, so a service started
        // through startForegroundService meets the foreground requirement without stacking
        // notifications.
        startAlarmForeground()
        return super.onStartCommand(intent, flags, startId)
    }
}
