/*
 * Forwards connectivity-change broadcasts to registered listeners. Each CONNECTIVITY_ACTION intent
 * is checked with DeviceHelper.isConnected, and then every listener in the shared set gets either
 * onConnected or onDisconnected. Callers register and unregister by changing the set that
 * getListeners returns.
 */
package com.teltavio.lollipop.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.teltavio.lollipop.utils.DeviceHelper

object ConnectivityChangeReceiver : BroadcastReceiver() {

    interface NetworkStateListener {
        fun onConnected()
        fun onDisconnected()
    }

    /**
     * A hash set, so adding the same listener twice keeps only one entry.
     */
    private val listeners = HashSet<NetworkStateListener>()

    fun getListeners(): HashSet<NetworkStateListener> {
        return listeners
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return

        if (DeviceHelper.isConnected(context)) {
            listeners.forEach {
                it.onConnected()
            }
        } else {
            listeners.forEach {
                it.onDisconnected()
            }
        }
    }
}
