/*
 * Holds an API manager, an album media API, a tag DAO, a CameraPreferences object, a page size of
 * 1000 and an initially empty mutable tag list, and declares no methods.
 */
package app.repository

import app.api.AlbumMediaApi
import com.teltavio.lollipop.data.room.dao.WellKnownTagDao
import com.teltavio.lollipop.data.ui.WellKnownTagData
import app.manager.ParsePrimaryUserManager

class WellKnownTagRepository internal constructor(
    val apiClient: ParsePrimaryUserManager,
    val cache: AlbumMediaApi,
    val wellKnownTagDao: WellKnownTagDao,
    val tagListener: CameraPreferences

) {
    private val TAG = "WellKnownTagRepository"
    val pageSize = 1000
    var tags = ArrayList<WellKnownTagData>()
}
