/*
 * Resets the cached installation on logout by clearing its user link, channels and do-not-disturb
 * window. It sends those fields to the remote installation record, saves the copy locally, then
 * reloads it into the manager.
 */
package app.manager

import org.json.JSONArray
import org.json.JSONObject

suspend fun ParsePrimaryUserManager.clearInstallationDataWhenLogOut() {
    // With no cached installation, nothing is sent or saved.
    val oldInstallation = installation ?: return
    val newInstallation = oldInstallation.copy(
        userId = "",
        channels = emptyList(),
        disturbFrom = -1L,
        disturbTo = -1L,
        fromGreaterThanTo = false,
    )
    val body = JSONObject().also {
        it.put("channels", JSONArray(newInstallation.channels))
        it.put("disturbFrom", newInstallation.disturbFrom)
        it.put("disturbTo", newInstallation.disturbTo)
        it.put("fromGreaterThanTo", newInstallation.fromGreaterThanTo)
        it.put("user_id", newInstallation.userId)
    }
    installationStore.updateInstallation(newInstallation.objectId, body)
    installationStore.save(newInstallation)
    // The field takes whatever the store loads back, not the in-memory copy.
    installation = installationStore.load()
}
