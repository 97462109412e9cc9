/*
 * Chooses and enqueues the sound-playing worker for a push. A breathNotBreathing push always
 * enqueues NoBreathMusicWorker tagged no_breath_event; any other action enqueues PlayMusicWorker2
 * only when no no_breath_event work is running. Both use the unique name play_sound_work with
 * REPLACE, so a new request cancels whichever is pending or running, and both first reset
 * play_music_notification_id to -1.
 */
package push

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy.REPLACE
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkManager
import app.media.AppUtils
import com.teltavio.lollipop.push.NoBreathMusicWorker
import com.teltavio.lollipop.push.PlayMusicWorker2
import com.teltavio.lollipop.push.PushData
import com.google.gson.Gson

class BreathMusicScheduler(private val context: Context, private val pushData: PushData) {
    fun schedule() {
        val targetTag = "play_sound_work"
        if (pushData.action != "breathNotBreathing") {
            var alreadyPlaying = false
            val noBreathWorkInfos = WorkManager.getInstance(context).getWorkInfosByTag("no_breath_event")
            try {
                // get() blocks the calling thread until WorkManager returns the list; if it
                // throws, alreadyPlaying stays false and the normal sound is scheduled.
                val lastWorkStatuses = noBreathWorkInfos.get()
                alreadyPlaying = lastWorkStatuses.any { it.state == RUNNING }
            } catch (e: Exception) {
                e.message
            }
            if (!alreadyPlaying) {
                // Expedited, but dropped rather than run as regular work when out of expedited
                // quota; the push travels as JSON under push_data.
                val oneShotPlaySoundWork = OneTimeWorkRequestBuilder<PlayMusicWorker2>()
                    .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
                    .setInputData(Data.Builder().putString("push_data", Gson().toJson(pushData)).build())
                    .addTag("normal_event")
                    .build()
                AppUtils.saveInt(context, "play_music_notification_id", -1)

                WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                    targetTag,
                    REPLACE,
                    oneShotPlaySoundWork,
                )
            }
        } else {
            val oneShotPlaySoundWork = OneTimeWorkRequestBuilder<NoBreathMusicWorker>()
                .setExpedited(OutOfQuotaPolicy.DROP_WORK_REQUEST)
                .setInputData(Data.Builder().putString("push_data", Gson().toJson(pushData)).build())
                .addTag("no_breath_event")
                .build()
            AppUtils.saveInt(context, "play_music_notification_id", -1)
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                targetTag,
                REPLACE,
                oneShotPlaySoundWork,
            )
        }
    }
}
