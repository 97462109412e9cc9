package app.camerasettings.plans

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.provider.LollipopContent

class OwnerCheckCoroutine(
    val camera: LollipopContent.BabyCamera,
    val currentUser: ParsePrimaryUser
) {
    /**
     * True when the current user owns the camera or appears in admins. A null admins counts as not
     * an admin.
     */
    operator fun invoke(): Boolean {
        var requestToUpgrade = false
        // The admins are kept as one string that holds the admin ids
        if (camera.mUserUid == currentUser.objectId || (camera.mAdmins?.contains(
                currentUser.objectId
            ) ?: false)
        ) {
            requestToUpgrade = true
        }
        return requestToUpgrade
    }
}
