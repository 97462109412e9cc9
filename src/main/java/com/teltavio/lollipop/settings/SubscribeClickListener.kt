package com.teltavio.lollipop.settings

import android.view.View
import com.teltavio.lollipop.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Loads the Firebase remote config values, then opens the subscription page.
 */
internal class SubscribeClickListener(val activity: LollipopCareActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        val remoteConfig = FirebaseRemoteConfig.g()
        remoteConfig.a(R.xml.lollipop_remote_config_settings)
        // The subscription page opens only if the fetch succeeds. A failed fetch does nothing.
        remoteConfig.c().addOnSuccessListener(SubscribeSuccessListener(remoteConfig, this, view))
    }
}
