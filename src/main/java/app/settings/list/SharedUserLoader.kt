package app.settings.list

import android.content.Context
import android.database.Cursor
import app.lang.IllegalStateBranch
import app.loader.BaseCursorLoader
import app.manager.ParsePrimaryUserManager
import app.media.ServiceLocator
import com.teltavio.lollipop.provider.LollipopContent

class SharedUserLoader(context: Context, val type: Int) : BaseCursorLoader(context) {

    var cameraUid: String? = null

    val userSource = ServiceLocator.get(ParsePrimaryUserManager::class.java, null, null)

    /**
     * Only types 2 and 1 are handled; any other type throws IllegalStateBranch.
     */
    override fun loadInBackground(): Cursor? {
        val selection: String?
        val args: Array<String>?

        return when (type) {

            // Visitors of one camera
            2 -> {
                contentUri = LollipopContent.SharedUser.uri
                projection = LollipopContent.SharedUser.projection
                this.selection = "camera_uid=?"
                // cameraUid must be set before loading, since it is bound to camera_uid.
                selectionArgs = arrayOf(cameraUid)
                sortOrder = "created_time"

                query()
            }

            // Invitations sent to the signed-in user
            1 -> {
                // With no signed-in user, no query runs and the result is null.
                val user = userSource.currentUser ?: return null
                val emailVerified = user.isEmailVerified

                // Three days before now
                val validTime = System.currentTimeMillis() - 259200000L
                // The age limit applies only to a verified e-mail; unverified users see every
                // invitation to their address.
                selection = if(emailVerified) {
                    "shared_user_mail=? and created_time>$validTime"
                } else {
                    "shared_user_mail=?"
                }

                args = arrayOf(user.userName)

                projection = LollipopContent.SharedUser.projection
                contentUri = LollipopContent.SharedUser.uri

                this.selection = selection
                selectionArgs = args
                sortOrder = "created_time desc"

                query()
            }

            else -> throw IllegalStateBranch()
        }
    }
}
