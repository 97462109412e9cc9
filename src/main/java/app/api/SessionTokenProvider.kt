/*
 * A function object that returns the current user's session token, or an empty string when there
 * is none. Its getter calls Koin's inject on every read, so each invoke builds a new Lazy and
 * resolves the manager again instead of sharing a companion's Lazy.
 */
package app.api

import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent

object SessionTokenProvider : () -> String {
    private val userManager get() = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    override fun invoke(): String =
        userManager.value.currentUser?.sessionToken ?: ""
}
