/*
 * Clickable span on the subscription screen that opens the license agreement page in a Custom Tab.
 * The fragment must be attached when the span is clicked, since requireContext throws otherwise.
 */
package app.diary

import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

class EulaLinkSpan(private val fragment: DiarySubscriptionFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        val url = "https://support.example/hc/en-us/articles/end-user-license-agreement"
        CustomTabsIntent.Builder().build().launchUrl(fragment.requireContext(), Uri.parse(url))
    }
}
