/*
 * Turns a tap on a grid item into a play command for the fragment's camera. The item is read from
 * the fragment's items at the stored position. Its type picks the mode key and the label table,
 * and a map asking to play that number with repeat "one" is sent, reported to telemetry and logged
 * as a select_content analytics event.
 */
package app.cameraview.volume

import android.os.Bundle
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import messaging.MessagingManager
import telemetry.PlaybackEventReporter

/**
 * Music/sound item click listener.
 */
class MusicItemClickListener(private val fragment: MusicBrowserDialogFragment, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // Shown before sending; showPlayerState or a push-talk callback for the camera dismisses
        // it.
        fragment.showProgressDialog()
        val item = fragment.items[position] as MusicBrowserDialogFragment.MusicItem
        val type = item.type
        // A MusicItem without a track sends number 0.
        val songNo = item.track?.songNo ?: 0

        val key = when (type) {
            1 -> {
                "song"
            }
            2 -> {
                "sound"
            }
            else -> {
                ""
            }
        }

        var selectedContent = ""
        when (type) {
            // The analytics item id is the string resource's entry name, not its translated text,
            // so it is the same in every language.
            1 -> selectedContent = fragment.resources.getResourceEntryName(fragment.songLabels[songNo].first)
            2 -> selectedContent = fragment.resources.getResourceEntryName(fragment.soundLabels[songNo].first)
        }

        val command = HashMap<String, Any>()
        command["mode"] = key
        command["playSong"] = songNo
        command["repeatStatus"] = "one"
        command["playStatus"] = "play"

        val context = fragment.context
        // Without a context nothing is sent or logged.
        if (context != null) {
            MessagingManager.getInstance(context).sendControlMusic(fragment.cameraId, command)
            PlaybackEventReporter.getInstance(context).reportControlMusic(fragment.cameraId, "control", command)

            FirebaseAnalytics.getInstance(context).logEvent("select_content", Bundle().apply {
                putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Music")
                putString(FirebaseAnalytics.Param.ITEM_ID, selectedContent)
            })
        }
    }
}
