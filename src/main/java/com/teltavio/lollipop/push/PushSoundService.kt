/*
 * Plays a looping alarm sound for a push message inside a foreground service and shows a
 * notification with a stop action. A start request goes through Starter.start to onStartCommand,
 * which stores the push data, builds the notification, calls startForeground and creates the
 * player; onPrepared starts playback and may schedule a timed stop. The notification action, the
 * timer and the receiver all end in a STOP_ALARM command, which stops the service and may post the
 * push again as a normal notification. Two companion fields outlive each service instance: one
 * records whether a breathing alarm holds the sound, the other which player is sounding.
 */
package com.teltavio.lollipop.push

import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.text.format.DateUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.HomePageActivity

import app.media.AppUtils

import notification.NotificationHelper

class PushSoundService : Service(), MediaPlayer.OnPreparedListener {

    /**
     * Set on each START_ALARM before startPlayer runs, because getAlarmSoundUri and startPlayer
     * both read its action.
     */
    private lateinit var mPushData: PushData
    private var player: MediaPlayer? = null
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Sends STOP_ALARM to this service without EXTRA_CONSUME, so a timed stop also posts the push
     * as a normal notification.
     */
    private var stopRunnable: Runnable = Runnable { startService(createStopIntent()) }

    private fun getAlarmSoundUri(context: Context): Uri {
        // A breathing alarm always uses the bundled critical sound; any other push uses the saved
        // ringtone_uri preference, or the system default alarm when none is saved.
        return if (mPushData.action == "breathNotBreathing") {
            Uri.parse("android.resource://" + packageName + "/" + R.raw.critical_alarm)
        } else {
            val soundPrefKey = "ringtone_uri"
            val alarmSound = if(AppUtils.hasPreference(context, soundPrefKey)) {
                Uri.parse(AppUtils.getStringPref(context, soundPrefKey))
            } else {
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            }
            alarmSound
        }
    }

    private fun createStopIntent(): Intent {
        return Intent(applicationContext, PushSoundService::class.java).apply {
            action = "com.teltavio.lollipop.action.STOP_ALARM"
        }
    }

    private fun createStopPendingIntent(): PendingIntent {
        // Android S and later require a mutability flag, so the immutable flag is added only
        // there; FLAG_ONE_SHOT lets the intent fire once.
        return PendingIntent.getService(applicationContext, 0, createStopIntent(), PendingIntent.FLAG_ONE_SHOT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
    }

    private fun createStopAction(): NotificationCompat.Action {
        val builder = NotificationCompat.Action.Builder(
            R.drawable.ic_play_arrow_40_black_48_black_dp,
            getString(R.string.stop),
            createStopPendingIntent()
        )
        return builder.build()
    }

    private fun startPlayer() {
        try {
            val player = MediaPlayer().apply {
                val adb = AudioAttributes.Builder()
                // The usage decides how the sound is routed, so the critical breathing sound is
                // treated as media rather than as a notification.
                if (mPushData.action == "breathNotBreathing") {
                    adb.setUsage(AudioAttributes.USAGE_MEDIA)
                } else {
                    adb.setUsage(AudioAttributes.USAGE_NOTIFICATION)
                }
                adb.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                setAudioAttributes(adb.build())
                // Keeps the CPU awake while the sound plays, which needs the WAKE_LOCK permission.
                setWakeMode(applicationContext, PowerManager.PARTIAL_WAKE_LOCK)
                val sound = getAlarmSoundUri(applicationContext)
                try {
                    setDataSource(applicationContext, sound)
                } catch (e: Exception) {
                    // A saved sound that cannot be opened gives way to the default alarm sound,
                    // as with no saved sound. The silent choice ("mute") stays silent.
                    if (sound.toString() == getString(R.string.ringtone_uri_mute)) throw e
                    setDataSource(applicationContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                }
                isLooping = true
                setOnPreparedListener(this@PushSoundService)
                // Preparation runs in the background, and playback starts only when onPrepared is
                // called.
                prepareAsync()
            }
            // Stored in both places: the service field tracks its own player, and the companion
            // field lets releaseSound reach it from elsewhere.
            this.player = player
            playing = player
        } catch (e: Exception) {
        }
    }

    override fun onCreate() {
        val filter = IntentFilter("com.teltavio.lollipop.action.STOP_ALARM")
        // Paired with unregisterReceiver in onDestroy; being not exported, it receives only this
        // app's broadcasts.
        ContextCompat.registerReceiver(this, mActionsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(mActionsReceiver)
        // Removes a pending timed stop so it cannot start the service again after it has been
        // destroyed.
        handler.removeCallbacks(stopRunnable)
        player?.release()
        player = null
        playing = null
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onPrepared(m: MediaPlayer?) {
        player?.start()
        val idx = AppUtils.getIntPref(applicationContext, "play_duration")
        // The preference holds an index into play_duration_values; for example, if the value at
        // that index is 30, the stop runs after 30 × 1000 = 30000 ms.
        val playDurationInSec = resources.getIntArray(R.array.play_duration_values)[idx]
        // -1 means play until stopped
        if (playDurationInSec != -1)
            handler.postDelayed(stopRunnable, playDurationInSec * DateUtils.SECOND_IN_MILLIS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.teltavio.lollipop.action.START_ALARM" -> {
                val pushData = intent.getParcelableExtra<PushData>("EXTRA_PUSH_DATA")
                    ?: throw Exception("Push Data is null.")
                this.mPushData = pushData
                // releaseSound clears playing, so a mismatch means the player was released
                // elsewhere; it is dropped, along with its timer, so that a fresh alarm starts
                // below.
                if (this.player != null && this.player !== playing) {
                    handler.removeCallbacks(stopRunnable)
                    this.player = null
                }
                if (this.player == null) {
                    val builder = NotificationCompat.Builder(applicationContext, "0091_alarm_sound")
                        .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                        .setContentTitle(pushData.localizeTitle(this))
                        .setContentText(pushData.localizeBody(this))
                        .setStyle(MediaStyle().setShowActionsInCompactView(0).setCancelButtonIntent(createStopPendingIntent()))
                        .setWhen(pushData.eventTime ?: pushData.createTime)
                        .setContentIntent(if (pushData.action != "breathNotBreathing") NotificationHelper.instance.getContentIntent(applicationContext, pushData) else if (!pushData.cid.isNullOrEmpty()) TaskStackBuilder.create(this).run {
                            addNextIntent(HomePageActivity.launcher.createIntent(this@PushSoundService))
                            addNextIntent(MainActivity.getEventIntent(this@PushSoundService, 12, pushData.cid!!, pushData.eventTime ?: pushData.createTime))
                            getPendingIntent(pushData.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0)
                        } else NotificationHelper.instance.getDefaultIntent(this))
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(applicationContext, R.color.colorLightPurple))
                        .addAction(createStopAction())
                        .setCategory("alarm")
                    builder.setSubText(NotificationHelper.instance.getSubText(applicationContext))
                    val n = builder
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .build()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        // The typed startForeground call is used from Android R; older versions
                        // use the untyped call. Both notifications use id 1001, so a later call
                        // replaces this one.
                        startForeground(1001, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                    else
                        startForeground(1001, n)
                    startPlayer()
                    if (pushData.action == "breathNotBreathing")
                        breathSoundActive = true
                } else {
                    // While a breathing alarm holds the sound, further pushes change neither the
                    // sound nor the notification.
                    if (!breathSoundActive) {
                        // a breathing alarm takes over the sound already playing
                        if (pushData.action == "breathNotBreathing") {
                            // The current player is stopped and freed and its timer dropped, so
                            // only the critical sound keeps playing.
                            handler.removeCallbacks(stopRunnable)
                            player?.stop()
                            player?.release()
                            player = null
                            startPlayer()
                            breathSoundActive = true
                        }
                        val helper = NotificationHelper.instance
                        val context = applicationContext
                        val stopAction = createStopAction()
                        // Posted on the push's own category channel and, unlike the first
                        // notification, not marked ongoing.
                        val builder = NotificationCompat.Builder(context, mPushData.getCategory())
                            .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                            .setContentTitle(mPushData.alert.title)
                            .setContentText(mPushData.localizeBody(context))
                            .setStyle(NotificationCompat.BigTextStyle().bigText(mPushData.localizeBody(context)))
                            .setWhen(mPushData.createTime)
                            .setColor(ContextCompat.getColor(context, R.color.colorLightPurple))
                        builder.setLargeIcon(helper.getNotificationAttribute(context))
                        val n = builder
                            .addAction(stopAction)
                            .setAutoCancel(true)
                            .setContentIntent(helper.getContentIntent(context, mPushData))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .build()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            startForeground(1001, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                        else
                            startForeground(1001, n)
                    }
                }
            }
            "com.teltavio.lollipop.action.STOP_ALARM" -> {
                stopSelf()
                // A stop that arrives before any start has no push data; a stop from the receiver
                // carries EXTRA_CONSUME and posts nothing.
                if (this::mPushData.isInitialized && intent.getBooleanExtra("EXTRA_CONSUME", false) == false)
                    NotificationHelper.instance.notifyPush(applicationContext, mPushData)
                // Reset only here; since it lives in the companion, it stays set between service
                // instances until a stop arrives.
                breathSoundActive = false
            }
        }
        return START_NOT_STICKY
    }

    private val mActionsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action ?: return) {
                "com.teltavio.lollipop.action.STOP_ALARM" -> {
                    // Goes through onStartCommand with EXTRA_CONSUME true, so a stop sent by
                    // broadcast does not post the push again.
                    startService(createStopIntent().putExtra("EXTRA_CONSUME", true))
                }
            }
        }
    }

    companion object Starter {
        private var breathSoundActive = false
        // The alarm player now sounding, so releaseSound can silence it from a settings screen.
        private var playing: MediaPlayer? = null

        /** Stops and frees the alarm sound now playing, if any. */
        fun releaseSound() {
            playing?.release()
            playing = null
        }

        /**
         * startForegroundService requires the service to call startForeground soon after, which
         * the START_ALARM path does.
         */
        fun start(context: Context, pushData: PushData?) {
            val intent = Intent(context, PushSoundService::class.java).apply {
                action = "com.teltavio.lollipop.action.START_ALARM"
                putExtra("EXTRA_PUSH_DATA", pushData)
            }
            ContextCompat.startForegroundService(context.applicationContext, intent)
        }
    }

}
