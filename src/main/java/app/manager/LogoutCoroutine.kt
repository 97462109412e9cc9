/*
 * Logs out through the user store with the current session token and clears the dao on success; no
 * user or no token returns false.
 */
package app.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ParsePrimaryUserManager.logoutCoroutine(): Boolean {
    // Launched without waiting, so the installation cleanup is started even when there is no user
    // or token.
    scope.launch {
        clearInstallationDataWhenLogOut()
    }
    val user = currentUser ?: return false
    val sessionToken = user.sessionToken ?: return false
    val result = withContext(Dispatchers.IO) {
        userStore.logout(sessionToken)
    }
    if (result) userStore.dao.clear()
    return result
}
