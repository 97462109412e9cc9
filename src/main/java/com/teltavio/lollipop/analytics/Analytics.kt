package com.teltavio.lollipop.analytics

import android.content.Context
import android.os.Bundle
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

    /** Logs the view of a screen under its name. */
    fun trackScreen(screen: String) {
        FirebaseAnalytics.getInstance(context).logEvent("screen_view",
            Bundle().apply { putString("screen_name", screen) })
    }

    /** One event of the older screens: a category, with its action and label as parameters. */
    class AnalyticsBuilder {
        private var category = ""
        private val params = Bundle()

        fun setCategory(category: String) = apply { this.category = category }
        fun setAction(action: String) = apply { params.putString("action", action) }
        fun setLabel(label: String) = apply { params.putString("label", label) }
        fun build() = Event(category, params)
    }

    class Event(private val category: String, private val params: Bundle) {
        fun send() {
            FirebaseAnalytics.getInstance(getInstance().context).logEvent(category, params)
        }
    }

    companion object {
        @Volatile
        private var instance: Analytics? = null

        /** The one instance, on the application context that Koin holds. */
        @JvmStatic
        fun getInstance(): Analytics = instance ?: synchronized(this) {
            instance ?: Analytics(KoinJavaComponent.get<Context>(Context::class.java).applicationContext).also { instance = it }
        }

        /** Logs an event of one camera, with the camera's uid as parameter. */
        @JvmStatic
        fun logCameraEvent(cameraUid: String?, event: String) {
            FirebaseAnalytics.getInstance(getInstance().context).logEvent(event,
                Bundle().apply { putString("camera_uid", cameraUid) })
        }
    }
}
