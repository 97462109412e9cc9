/*
 * Background cursor loader for shared-user rows that picks its query by the type given at
 * construction. Type 2 lists the visitors of the camera in cameraUid, oldest first. Type 1 lists
 * invitations sent to the signed-in user's name, newest first, limited to recent ones when the
 * e-mail is verified. Both set the uri, projection, selection and sort order, then run
 * CursorLoader's own query.
 */
package app.settings.list

import android.content.Context
import android.database.Cursor
import kotlin.NoWhenBranchMatchedException
import androidx.loader.content.CursorLoader
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.provider.LollipopContent

class SharedUserLoader(context: Context, val type: Int) : CursorLoader(context) {

    /**
     * Set this before a type 2 load runs; it binds the camera_uid placeholder.
     */
    var cameraUid: String? = null

    /**
     * Resolved from Koin once, when the loader is created.
     */
    val userSource = KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)

    override fun loadInBackground(): Cursor? {
        val selection: String?
        val args: Array<String>?

        return when (type) {

            // Visitors of one camera
            2 -> {
                uri = LollipopContent.SharedUser.SHARED_USER_URI
                projection = LollipopContent.SharedUser.COLUMNS
                this.selection = "camera_uid=?"
                selectionArgs = arrayOf(cameraUid)
                sortOrder = "created_time"

                super.loadInBackground()
            }

            // Invitations sent to the signed-in user
            1 -> {
                // With no signed-in user the load returns null instead of a cursor.
                val user = userSource.currentUser ?: return null
                val emailVerified = user.isEmailVerified

                // Three days before now
                val validTime = System.currentTimeMillis() - 259200000L
                // The cutoff is in milliseconds since the epoch and is written into the SQL text,
                // so created_time must use the same unit.
                selection = if(emailVerified) {
                    "shared_user_mail=? and created_time>$validTime"
                } else {
                    "shared_user_mail=?"
                }

                args = arrayOf(user.userName)

                projection = LollipopContent.SharedUser.COLUMNS
                uri = LollipopContent.SharedUser.SHARED_USER_URI

                this.selection = selection
                selectionArgs = args
                sortOrder = "created_time desc"

                super.loadInBackground()
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
