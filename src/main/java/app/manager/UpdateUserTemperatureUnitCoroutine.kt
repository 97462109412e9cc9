package app.manager

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody
import com.teltavio.lollipop.data.ParsePrimaryUser

/**
 * Change the user's temperature unit, then return the user from fetchRemoteUserWithoutToken.
 * Returns null when there is no current user.
 */
suspend fun ParsePrimaryUserManager.updateUserTemperatureUnitCoroutine(unit: ParsePrimaryUser.TemperatureUnit): ParsePrimaryUser? {
    val user = this.currentUser ?: return null
    val body = ParsePrimaryUserPostBody.TemperatureUnit(unit)
    // The update call's return value is not used; the returned user comes only from the fetch
    // below.
    api.updateUserTemperatureUnit(user.objectId, body, "")
    return fetchRemoteUser()
}
