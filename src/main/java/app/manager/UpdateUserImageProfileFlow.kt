/*
 * Sets the current user's profile picture from a file name and URL, then reloads the user from the
 * server and returns it; with no current user it returns null and makes no API call.
 */
package app.manager

import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody
import com.teltavio.lollipop.data.ParsePrimaryUser

class UpdateUserImageProfileFlow(
    private val manager: ParsePrimaryUserManager,
    private val fileName: String,
    private val imageUrl: String
) {
    suspend fun execute(): ParsePrimaryUser? {
        val currentUser = manager.currentUser ?: return null
        val imageProfile = ParsePrimaryUserPostBody.ImageProfile(
            ParsePrimaryUserPostBody.ImageProfile.PictureFile(
                fileName,
                imageUrl
            )
        )

        manager.api.updateUserImageProfile(currentUser.objectId, imageProfile, "")
        return manager.fetchRemoteUser()
    }
}
