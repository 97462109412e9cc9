package com.teltavio.lollipop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The older screens' network facts about the phone: whether and how it is connected, the Wi-Fi
 * name, the mobile carrier and the phone's own IP address.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static final class ConnectivityChecker {

        private ConnectivityChecker() {
        }

        public static boolean isNetworkAvailable(Context context) {
            return DeviceHelper.isNetworkAvailable(context);
        }

        public static boolean isNetworkConnected(Context context) {
            return DeviceHelper.isNetworkAvailable(context);
        }

        /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE or another TYPE_*; -1 when not connected. */
        public static int networkType(Context context) {
            return DeviceHelper.getNetworkType(context);
        }

        /** The SSID of the Wi-Fi the phone is on, without quotes; "" when unknown. */
        @SuppressWarnings("deprecation")
        public static String wifiSsid(Context context) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            return stripQuotes(info != null ? info.getSSID() : null);
        }

        public static String getCurrentSsid(Context context) {
            return wifiSsid(context);
        }

        /** The Wi-Fi name as the active network describes it (its extra info), without quotes; "" when none. */
        @SuppressWarnings("deprecation")
        public static String wifiName(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return stripQuotes(info != null ? info.getExtraInfo() : null);
        }

        /** The name of the mobile network operator; "" when unknown. */
        public static String carrierName(Context context) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager != null ? manager.getNetworkOperatorName() : null;
            return name != null ? name : "";
        }

        /** The phone's first IPv4 address that is not a loopback one; "" when it has none. */
        public static String ipAddress(Context context) {
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
            return "";
        }

        private static String stripQuotes(String ssid) {
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            return ssid.replace("\"", "");
        }
    }
}
