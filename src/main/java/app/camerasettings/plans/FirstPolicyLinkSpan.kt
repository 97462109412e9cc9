package app.camerasettings.plans

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.view.View

/**
 * The subscription card's first link: opens Google Play's subscription management, where a store
 * subscription is changed or cancelled.
 */
class FirstPolicyLinkSpan(private val state: CarePlanFormatter) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
        state.activity.startActivity(intent)
    }
}
