package com.teltavio.lollipop.utils

import android.content.Context
import android.net.ConnectivityManager
import android.view.WindowManager

/** The older screens' network checks, on the active network of ConnectivityManager. */
object DeviceHelper {

    /** ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1) or another TYPE_*; -1 when nothing is connected. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return -1
        val info = manager.activeNetworkInfo
        return if (info != null && info.isConnected) info.type else -1
    }

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean = getNetworkType(context) != -1

    @JvmStatic
    fun isConnected(context: Context?): Boolean = isNetworkAvailable(context)

    /** The display's rotation, Surface.ROTATION_0 (0) in its natural orientation. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getOrientation(context: Context): Int =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation

    object Network {
        @JvmStatic
        fun isNetworkAvailable(context: Context?): Boolean = DeviceHelper.isNetworkAvailable(context)
    }
}
