/*
 * Makes a text span that, when tapped, opens a fixed support page through a view intent flagged
 * for Custom Tabs, started from the activity held by the given CarePlanFormatter.
 */
package app.camerasettings.plans

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.app.BundleCompat
import androidx.core.content.ContextCompat

class SubscriptionPolicySpan(private val state: CarePlanFormatter) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        val extras = Bundle()
        // The session key with a null binder marks the intent as a Custom Tabs request without
        // binding it to a session.
        BundleCompat.putBinder(extras, "android.support.customtabs.extra.SESSION", null)
        intent.putExtras(extras)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.data = Uri.parse("https://support.example/hc/en-us/articles/5924554512153-End-User-License-Agreement-EULA-")
        ContextCompat.startActivity(state.activity, intent, null)
    }
}
