package app.breathing

/**
 * Empty handler that consumes the back gesture without navigating anywhere.
 */
object ConsumeBackCallback : Function1<androidx.activity.i_2, Unit> {
    override fun invoke(it: androidx.activity.i_2) {
        // do nothing and consume back gesture
    }
}
