// Stand-in for the Crashlytics Kotlin extensions (com.google.firebase:firebase-crashlytics-ktx), which no
// registry here serves. The keys go to the stand-in FirebaseCrashlytics, which reports nothing.
package com.google.firebase.crashlytics.ktx

import com.google.firebase.crashlytics.FirebaseCrashlytics

fun FirebaseCrashlytics.setCustomKeys(init: KeyValueBuilder.() -> Unit) {
    KeyValueBuilder(this).init()
}

class KeyValueBuilder(private val crashlytics: FirebaseCrashlytics) {
    fun key(key: String, value: String) = crashlytics.setCustomKey(key, value)
}
