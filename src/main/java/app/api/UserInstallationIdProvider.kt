/*
 * A function object that returns the installation id from the manager in ServerApi's companion, or
 * an empty string when no installation is set.
 */
package app.api

object UserInstallationIdProvider : () -> String {
    private val userManager get() = ServerApi.SERVICE

    override fun invoke(): String =
        userManager.value.installation?.installationId ?: ""
}
