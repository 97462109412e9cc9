package app.breathing

/**
 * Empty handler that consumes the back gesture without navigating anywhere.
 */
object ConsumeBackCallback : Function1<androidx.activity.OnBackPressedCallback, Unit> {
    override fun invoke(it: androidx.activity.OnBackPressedCallback) {
        // do nothing and consume back gesture
    }
}
