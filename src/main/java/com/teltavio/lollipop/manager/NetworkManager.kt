/*
 * Tracks whether the device's active network has validated internet access and tells registered
 * listeners when that access appears or goes away. The constructor registers a callback for Wi-Fi
 * or cellular networks that have internet capability. onAvailable notifies connected at once.
 * onLost waits on the shared coroutine scope and notifies disconnected only if the active network
 * is still not validated, so switching from one network to another does not report a drop. The
 * query methods read the active network's capabilities afresh on each call.
 */
package com.teltavio.lollipop.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.manager.CoroutineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class NetworkManager(
    context: Context,
    private val connectivityManager: ConnectivityManager,
    val wifiManager: WifiManager,
    val telephonyManager: TelephonyManager
) {
    interface NetworkListener {
        fun onConnected()
        fun onDisconnected()
    }

    private val scope: CoroutineScope = CoroutineManager.scopeFor(this)
    /**
     * A copy-on-write list lets the system callback and the coroutine iterate it while listeners
     * are added or removed elsewhere.
     */
    val listeners = CopyOnWriteArrayList<NetworkListener>()
    /**
     * Milliseconds onLost waits before rechecking, giving another network time to become the
     * validated active one.
     */
    private val reconnectDelay = 500L

    init {
        // Created but never registered; updates come from the network callback below
        val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                    if (isNetworkValidated()) {
                        listeners.notifyConnected()
                    } else {
                        listeners.notifyDisconnected()
                    }
                }
            }
        }

        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // This fires without checking validation, so listeners can hear onConnected before
                // the new network is validated.
                listeners.notifyConnected()
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                // The recheck runs in a coroutine so the delay does not block the callback thread.
                scope.launch {
                    delay(reconnectDelay)
                    if (!isNetworkValidated()) {
                        listeners.notifyDisconnected()
                    }
                }
            }
        }

        // Internet capability is required, and the transport types match if either one is present,
        // so a Wi-Fi network or a cellular network qualifies.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        connectivityManager.registerNetworkCallback(request, networkCallback)
    }

    fun addListener(listener: NetworkListener, notifyOnAdded: Boolean) {
        // addIfAbsent keeps a listener from being added twice and so from hearing each event
        // twice.
        listeners.addIfAbsent(listener)
        if (notifyOnAdded) {
            // The current state is delivered at once on the caller's thread, so a new listener
            // does not wait for the next change.
            if (isNetworkValidated()) {
                listener.onConnected()
            } else {
                listener.onDisconnected()
            }
        }
    }

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    /**
     * Returns 1 => none or other, 2 => Wifi, 3 => cellular
     */
    fun getNetworkType(): Int = when {
        // Wi-Fi is checked first, so a validated Wi-Fi network gives 2 even if cellular is also
        // available. A validated cellular active network gives 3. Anything else, including no
        // active network, gives 1.
        isWifiValidated() -> {
            2
        }
        else -> {
            val netCap = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (netCap?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                3
            } else {
                1
            }
        }
    }

    fun isNetworkValidated(): Boolean {
        val capability = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // With no active network the capabilities are null, and the safe-call comparison with true
        // makes the result false.
        return (capability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                capability.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }

    fun isWifiValidated(): Boolean {
        val capability = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        return (capability?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true &&
                capability.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                capability.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
    }

    fun getWifiInfo(): WifiInfo = wifiManager.connectionInfo

    /**
     * Removes the double quotes the platform wraps around UTF-8 SSIDs, and a null SSID becomes an
     * empty string.
     */
    fun getWifiSsid(): String = getWifiInfo().ssid?.replace("\"", "") ?: ""

    companion object {
        /**
         * forEach walks a snapshot of the copy-on-write list, so a listener that removes itself
         * during its callback does not disturb the loop.
         */
        private fun CopyOnWriteArrayList<NetworkListener>.notifyConnected() {
            forEach { listener -> listener.onConnected() }
        }

        private fun CopyOnWriteArrayList<NetworkListener>.notifyDisconnected() {
            forEach { listener -> listener.onDisconnected() }
        }
    }
}
