/*
 * Makes a text span that, when tapped, opens a fixed support page from the CarePageActivity it was
 * built with, the same page SubscriptionPolicySpan opens.
 */
package app.camerasettings.plans

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.app.BundleCompat
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.purchase.CarePageActivity

class CarePolicySpan(private val activity: CarePageActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        val extras = Bundle()
        // Storing the session key with a null binder still marks the intent as a Custom Tabs
        // request without binding it to a session; instant apps are then allowed too.
        BundleCompat.putBinder(extras, "android.support.customtabs.extra.SESSION", null)
        intent.putExtras(extras)
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true)
        intent.data = Uri.parse("https://support.example/hc/en-us/articles/5924554512153-End-User-License-Agreement-EULA-")
        ContextCompat.startActivity(activity, intent, null)
    }
}
