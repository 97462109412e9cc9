/*
 * Renames the current user on the server, then reloads that user from it; does nothing when there
 * is no current user.
 */
package app.manager

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody

class UpdateUserNameFlow(
    private val manager: ParsePrimaryUserManager,
    private val name: String
) {
    suspend fun execute() {
        val currentUser = manager.currentUser ?: return
        manager.api
            .updateUserName(currentUser.objectId, ParsePrimaryUserPostBody.UserName(name), "")
        manager.fetchRemoteUser()
    }
}
