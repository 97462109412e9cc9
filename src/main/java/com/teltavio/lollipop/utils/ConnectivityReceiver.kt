/*
 * Reports network changes by checking the active network each time a broadcast arrives. It calls
 * onConnected when that network reports it is connected, and onDisconnected otherwise.
 */
package com.teltavio.lollipop.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log

/**
 * A Broadcast Receiver that notifies of important connectivity changes. (Wi-Fi, etc.)
 */

class ConnectivityReceiver(private val callback: ConnectivityCallback) : BroadcastReceiver() {

    interface ConnectivityCallback {
        fun onConnected()

        fun onDisconnected()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "onReceive: $intent")
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo

        // A missing active network counts as disconnected, the same as one that is present but not
        // connected.
        if (ni != null && ni.isConnected) {
            callback.onConnected()
        } else {
            callback.onDisconnected()
        }
    }

    companion object {
        private const val TAG = "ConnectivityReceiver"
    }
}
