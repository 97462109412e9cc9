/*
 * Plays the bundled critical_alarm sound through PlayMusicWorker2, changing only the sound source
 * and its audio attributes.
 */
package com.teltavio.lollipop.push

import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import androidx.work.WorkerParameters
import com.teltavio.lollipop.R

class NoBreathMusicWorker(context: Context, workerParams: WorkerParameters) :
    PlayMusicWorker2(context, workerParams) {
    override fun getRingtoneUri(): Uri {
        // The android.resource URI is built from the package name and the raw resource ID.
        return Uri.parse("android.resource://" + context.packageName + "/" + R.raw.critical_alarm)
    }

    override fun createAudioAttributes(): AudioAttributes {
        // Media usage makes playback follow the media volume stream.
        return AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
    }
}
