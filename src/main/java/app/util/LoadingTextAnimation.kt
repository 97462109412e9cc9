package app.util

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Shows text followed by a growing run of dots ("Loading", "Loading.", ... "Loading..."), one step
 * every stepMs, over and over until the returned job is cancelled or owner's scope ends.
 */
fun TextView.startCoroutine(owner: LifecycleOwner, text: String, dots: String, stepMs: Long): Job =
    owner.lifecycleScope.launch {
        while (isActive) {
            for (i in 0..dots.length) {
                this@startCoroutine.text = text + dots.take(i)
                delay(stepMs)
            }
        }
    }
