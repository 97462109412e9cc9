package app.diary

/** This is a no-op action. */
object NoOpAction : () -> Unit {
    /**
     * Stands in wherever a () -> Unit is required and nothing should happen.
     */
    override fun invoke() {
        // do nothing
    }
}
