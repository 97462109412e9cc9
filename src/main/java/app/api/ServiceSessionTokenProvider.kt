/*
 * A function object that returns the current user's session token from the manager in
 * AlbumMediaApi's companion, or an empty string when there is none.
 */
package app.api

object ServiceSessionTokenProvider : () -> String {
    private val userManager get() = AlbumMediaApi.SERVICE

    override fun invoke(): String =
        userManager.value.currentUser?.sessionToken ?: ""
}
