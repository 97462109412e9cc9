/*
 * On the IO dispatcher, replaces the repository's tags contents with the signed-in user's tags
 * from the local database and returns that same list. With no user, it returns an empty list and
 * leaves tags untouched.
 */
package app.repository

import com.teltavio.lollipop.data.ui.WellKnownTagData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/* Load from local db */
internal suspend fun WellKnownTagRepository.loadWellKnownTagDataList(): List<WellKnownTagData> =
    withContext(Dispatchers.IO) {
        val userId = apiClient.currentUser?.objectId ?: ""
        if (userId.isEmpty()) return@withContext emptyList()

        val loaded = this@loadWellKnownTagDataList.wellKnownTagDao.loadAllBy(userId).map { it.wellKnownTagData }
        this@loadWellKnownTagDataList.tags.clear()
        this@loadWellKnownTagDataList.tags.addAll(loaded)

        this@loadWellKnownTagDataList.tags
    }
