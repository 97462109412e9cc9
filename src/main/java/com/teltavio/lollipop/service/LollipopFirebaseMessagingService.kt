/*
 * Forwards each Firebase data message to Parse's push handling by rebuilding it as a
 * com.parse.push.intent.RECEIVE broadcast inside the app. Refreshed device tokens are passed to
 * ParsePrimaryUserManager on a coroutine scope.
 */
package com.teltavio.lollipop.service

import android.content.Intent
import android.os.Bundle
import app.manager.CoroutineManager
import app.manager.ParsePrimaryUserManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import java.util.Objects

class LollipopFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Scope from CoroutineManager for this service; only the token update uses it.
     */
    private val scope = CoroutineManager.scopeFor(this)
    private val tokenService: ParsePrimaryUserManager by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val id = data["push_id"]
        val time = data["time"]
        val dataString = data["data"]
        val channel = data["channel"]

        var jsonObject: JSONObject? = null
        try {
            if (dataString != null) {
                jsonObject = JSONObject(dataString)
            }
        } catch (e: JSONException) {
            e.toString()
            // A data field that is not valid JSON drops the whole message, and nothing is
            // broadcast.
            return
        }

        Objects.toString(jsonObject)

        // Pass the data to Parse's PushReceiver through a broadcast.
        val bundle = Bundle()
        bundle.putString("com.parse.Channel", channel)
        if (jsonObject == null) {
            // A message without data is still broadcast, with an empty JSON object as its payload.
            bundle.putString("com.parse.Data", "{}")
        } else {
            bundle.putString("com.parse.Data", jsonObject.toString())
        }

        val intent = Intent("com.parse.push.intent.RECEIVE")
        intent.putExtras(bundle)
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(applicationContext.packageName)
        applicationContext.sendBroadcast(intent)
    }

    override fun onNewToken(token: String) {
        // Launched so this callback returns without waiting for the token update.
        scope.launch {
            tokenService.updateDeviceToken(token)
        }
    }
}
