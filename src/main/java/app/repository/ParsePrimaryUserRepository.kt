/*
 * Keeps the signed-in primary user in the local database and calls the server to look up a session
 * or log out. Remote calls turn ApiResult into a user or a flag, with Error and Loading becoming
 * null or false. saveAsMainUser removes other Main-role rows before inserting the new one.
 */
package app.repository

import app.api.ServerApi
import app.log.ErrorLogger
import apiresult.ApiResult
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.data.room.dao.ParsePrimaryUserDao
import com.teltavio.lollipop.data.room.entity.ParsePrimaryUserDbEntity

class ParsePrimaryUserRepository(private val api: ServerApi, val dao: ParsePrimaryUserDao) {

    /**
     * If several Main rows exist, the first is used; null when there are none.
     */
    suspend fun loadMainUser() = dao.loadAll(ParsePrimaryUser.Role.Main).firstOrNull()?.parsePrimaryUser

    suspend fun fetchUserBySessionToken(sessionToken: String): ParsePrimaryUser? {
        return when (val response = api.getCurrentUser(sessionToken)) {
            is ApiResult.Success -> {
                response.data
            }
            is ApiResult.Error -> {
                // the error body is read and discarded
                response.response?.errorBody()?.string()
                null
            }
            is ApiResult.Loading -> null
        }
    }

    suspend fun logout(sessionToken: String): Boolean {
        return when (val response = api.logout(sessionToken)) {
            is ApiResult.Success -> {
                // the response body is read and discarded
                response.data.string()
                true
            }
            is ApiResult.Error -> {
                // The exception is logged, and the caller sees only false.
                ErrorLogger.logServerError(response.exception)
                false
            }
            is ApiResult.Loading -> false
        }
    }

    suspend fun saveAsMainUser(user: ParsePrimaryUser) {
        // clear existing
        dao.loadAll(ParsePrimaryUser.Role.Main).forEach {
            // Only Main rows with a different objectId are deleted; a row matching the incoming
            // user is left for the insert below to meet.
            if (it.parsePrimaryUser.objectId != user.objectId) {
                dao.delete(it)
            }
        }

        dao.insert(
            ParsePrimaryUserDbEntity(
                objectId = user.objectId,
                parsePrimaryUser = user,
                role = ParsePrimaryUser.Role.Main
            )
        )
    }
}
