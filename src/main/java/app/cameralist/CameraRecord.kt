/*
 * Reads one camera row from a database cursor into fields by column index, and answers whether the
 * signed-in user owns or may access that camera. Access checks ask the injected user session for
 * the current user each time they run, so they reflect whoever is signed in at the time of the
 * call.
 */
package app.cameralist

import android.database.Cursor
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent

class CameraRecord(cursor: Cursor) {
    /**
     * Resolved from Koin when the record is built, so that binding must be registered before any
     * cursor is mapped.
     */
    val userSession: ParsePrimaryUserManager = KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)
    /**
     * The cursor must already sit on a row. Columns 1, 2 and 19 go into non-null properties, so a
     * null there throws at construction.
     */
    val cameraUid: String = cursor.getString(1)
    val serialNumber: String? = cursor.getString(4)

    init {
        cursor.getString(14)
    }

    val nickname: String? = cursor.getString(3)

    init {
        cursor.getString(5)
        cursor.getString(15)
    }

    val cameraUserId: String = cursor.getString(2)

    init {
        cursor.getString(7)
    }

    val ownerName: String? = cursor.getString(10)

    init {
        cursor.getInt(16)
    }

    /**
     * A null column becomes an empty string, so the access test still works and matches no user.
     */
    val sharedUserIds: String = cursor.getString(17) ?: ""

    init {
        cursor.getString(18)
    }

    val model: String = cursor.getString(19)
    val extraInfo: String? = cursor.getString(20)
    val isOwnedByPrimaryUser: Boolean
        get() {
            val user = userSession.currentUser
            // This is a text containment test: true when the user's objectId appears anywhere
            // within cameraUserId. It is false when no one is signed in.
            return user != null && cameraUserId.contains(user.objectId)
        }

    fun isOwner(): Boolean = isOwnedByPrimaryUser

    fun isAccessible(): Boolean {
        val user = userSession.currentUser
        // Owners pass directly. Others pass when their objectId appears within the sharedUserIds
        // text.
        return user != null && (isOwnedByPrimaryUser || sharedUserIds.contains(user.objectId))
    }

}
