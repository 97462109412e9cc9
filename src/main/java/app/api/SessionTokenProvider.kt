package app.api

import app.manager.ParsePrimaryUserManager
import app.media.ServiceLocator

object SessionTokenProvider : () -> String {
    /**
     * The getter runs on every access, so the user manager is looked up again on each call.
     */
    private val userManager get() = ServiceLocator.get<ParsePrimaryUserManager>()

    /**
     * Yields an empty string rather than null when no user is signed in.
     */
    override fun invoke(): String =
        userManager.value.currentUser?.sessionToken ?: ""
}
