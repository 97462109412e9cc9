package app.login

/**
 * Action that does nothing.
 */
private val NoOpAction: () -> Unit = {}
