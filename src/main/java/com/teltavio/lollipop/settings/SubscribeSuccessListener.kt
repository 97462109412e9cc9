/*
 * Once the remote config task succeeds, reads the subscription URL and opens it through the utils
 * IntentFactory, using the listener's activity and the clicked view.
 */
package com.teltavio.lollipop.settings

import android.view.View
import com.teltavio.lollipop.utils.IntentFactory
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Opens the subscription URL taken from remote config.
 */
internal class SubscribeSuccessListener(private val remoteConfig: FirebaseRemoteConfig,
                                        private val clickListener: SubscribeClickListener,
                                        private val view: View) : OnSuccessListener<Boolean> {

    override fun onSuccess(result: Boolean?) {
        // The Boolean task result is ignored, so the URL is read whatever the task reported.
        val url = remoteConfig.getString(KEY_SUBSCRIPTION_URL)
        val intent = IntentFactory.createUrlIntent(clickListener.activity, view, url)
        // When no intent can be built, nothing is started.
        if (intent != null) {
            clickListener.activity.startActivity(intent)
        }
    }

    companion object {

        private const val KEY_SUBSCRIPTION_URL = "subscription_url"
    }
}
