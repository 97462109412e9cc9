/*
 * The default header source for ServerApi's user calls. It returns the current user's session
 * token from ServerApi's companion manager, or an empty string when there is none.
 */
package app.api

object UserSessionTokenProvider : () -> String {
    private val userManager get() = ServerApi.SERVICE

    override fun invoke(): String =
        userManager.value.currentUser?.sessionToken ?: ""
}
