/*
 * Listens for connectivity broadcasts and tells a listener when Wi-Fi drops or joins a new
 * network. The last BSSID and IP are kept, so a broadcast from a connection that is already known
 * gives no report. Disconnection is reported on every broadcast received while Wi-Fi is down.
 */
package com.teltavio.lollipop.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class ConnectivityController extends BroadcastReceiver {

    private ConnectionListener listener;
    private String bssid;
    private int ipAddress;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    public ConnectivityController(Context context, ConnectionListener listener) {
        this.listener = listener;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Clears the saved connection, so the next connection with a nonzero IP and a non-empty BSSID
     * counts as new.
     */
    public void reset() {
        bssid = null;
        ipAddress = 0;
    }

    private void saveCurrentConnection() {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        if (connectionInfo != null) {
            bssid = connectionInfo.getBSSID();
            ipAddress = connectionInfo.getIpAddress();
        } else {
            reset();
        }

    }

    /**
     * Synchronized so that broadcasts running at the same time cannot interleave the compare and
     * the save of bssid and ipAddress.
     */
    private synchronized void checkConnection() {
        if (listener == null) {
            return;
        }
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bssid = wifiInfo.getBSSID();
            int ip = wifiInfo.getIpAddress();

            // report only when both the IP and the BSSID differ from the saved connection
            if (!TextUtils.isEmpty(bssid) && ip != 0 && ipAddress != ip && !bssid.equals(this.bssid)) {
                listener.onWifiStateChanged(true);
            }
            // The connection is saved even when nothing is reported, so the next broadcast
            // compares against it.
            saveCurrentConnection();
        } else {
            // not connected
            listener.onWifiStateChanged(false);
            reset();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            checkConnection();
        }
    }

    public interface ConnectionListener {
        void onWifiStateChanged(boolean connected);
    }
}
