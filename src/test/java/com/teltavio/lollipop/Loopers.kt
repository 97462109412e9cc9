package com.teltavio.lollipop

import android.os.Looper
import java.time.Duration
import java.time.LocalTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Robolectric holds the main looper still: these let the app's main-thread work run while a test waits.

/** Idles the main looper, 200 simulated ms at a time, until [done] holds (60 seconds of real time at most, as the stand-ins answer over the network). */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}

/** Runs the app's suspend code on Dispatchers.IO, again until its result meets [until], idling the main looper. */
fun <T> onBackground(until: (T) -> Boolean = { true }, block: suspend () -> T): T {
    repeat(1000) {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("OPT_IN_USAGE")
        val value = result.getCompleted()
        if (until(value)) return value
    }
    throw AssertionError("timed out")
}

/** Waits out the day's last five minutes, so that the test's "today" is the same day as the app's and the stand-ins'. */
fun awayFromMidnight() {
    val now = LocalTime.now()
    if (now.hour == 23 && now.minute >= 55) Thread.sleep(Duration.between(now, LocalTime.MAX).toMillis() + 1000)
}
