/*
 * Logs the preview call-to-action tap to Firebase Analytics with whole seconds elapsed since
 * startTimeMillis, then opens the album page; for example, 12,900 ms elapsed logs duration 12.
 */
package story2

import android.os.Bundle
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment
import com.google.firebase.analytics.FirebaseAnalytics

fun AiTagPreviewFragment.AiTagPreviewAnalyticsCoroutine() {
    val bundle = Bundle().apply {
        putString("source", "Android")
        putLong("duration", (System.currentTimeMillis() - startTimeMillis) / 1000)
    }
    FirebaseAnalytics.getInstance(requireContext()).logEvent(
        "ai_album_tagging_preview_tap_cta",
        bundle
    )
    AlbumPageActivity.launcher.launch(requireActivity())
}
