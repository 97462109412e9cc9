/*
 * A function object that returns the installation id from the manager in AlbumMediaApi's
 * companion, or an empty string when no installation is set.
 */
package app.api

object ServiceInstallationIdProvider : () -> String {
    private val userManager get() = AlbumMediaApi.SERVICE

    override fun invoke(): String =
        userManager.value.installation?.installationId ?: ""
}
