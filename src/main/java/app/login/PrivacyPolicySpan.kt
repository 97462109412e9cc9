/*
 * Clickable text span that reads the privacy_policy URL from AppConfig each time it is clicked and
 * opens it in a default custom tab, using the sign-up fragment's context.
 */
package app.login

import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import com.teltavio.lollipop.ui.fragment.startpage.SignUpFragment
import com.teltavio.lollipop.config.AppConfig

// Opens the privacy policy in a custom tab.
class PrivacyPolicySpan(private val fragment: SignUpFragment) : ClickableSpan() {

    override fun onClick(widget: View) {
        val url = AppConfig.getInstance().getString("privacy_policy")
        url.let {
            CustomTabsIntent.Builder().build().run {
                launchUrl(fragment.requireContext(), Uri.parse(it))
            }
        }
    }
}
