package com.teltavio.lollipop.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.java.KoinJavaComponent

/**
 * Analytics front of the older screens: events go to Firebase Analytics of the application context.
 */
class Analytics private constructor(private val context: Context) {

    /** Logs an event with no parameters. */
    fun track(event: String) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null)
    }

    companion object {
        @Volatile
        private var instance: Analytics? = null

        /** The one instance, on the application context that Koin holds. */
        @JvmStatic
        fun getInstance(): Analytics = instance ?: synchronized(this) {
            instance ?: Analytics(KoinJavaComponent.get<Context>(Context::class.java).applicationContext).also { instance = it }
        }
    }
}
