/*
 * Loads shared-user rows from the content provider on the loader's background thread, with the
 * query chosen by the QueryType fixed at construction. onLoadInBackground goes through loadByType
 * to one of two private builders. Each builder sets uri, projection, selection, arguments and sort
 * order on the CursorLoader, then runs the base load. The by-camera query reads cameraUid, so
 * setCameraUid must be called before the load starts.
 */
package com.teltavio.lollipop.loader

import android.content.Context
import android.database.Cursor
import androidx.loader.content.CursorLoader

import com.teltavio.lollipop.provider.LollipopContent
import com.parse.ParseUser

/**
 * The cursor loader is used to query [LollipopContent.SharedUser]
 */
class ShareUserCursorLoader(context: Context, private val mType: QueryType)
    : CursorLoader(context) {

    enum class QueryType {
        TYPE_QUERY_SHARED_USER,
        TYPE_QUERY_SHARE_USER_BY_CAMERA
    }

    /**
     * Read only by queryByCameraUid, and null until setCameraUid is called.
     */
    private var cameraUid: String? = null

    fun setCameraUid(cameraUid: String) {
        this.cameraUid = cameraUid
    }

    public override fun onLoadInBackground(): Cursor? {
        return loadByType()
    }

    protected fun loadByType(): Cursor? {
        return when (mType) {
            QueryType.TYPE_QUERY_SHARED_USER -> querySharedUsers()
            QueryType.TYPE_QUERY_SHARE_USER_BY_CAMERA -> queryByCameraUid()
        }
    }

    private fun querySharedUsers(): Cursor? {
        // With no logged-in Parse user the loader yields a null cursor and skips the provider
        // query.
        val currentLoginUser = ParseUser.getCurrentUser() ?: return null
        val isEmailVerified = currentLoginUser.getBoolean("emailVerified")
        // The cutoff is 72 hours before now, since 72*60*60*1000 = 259,200,000 ms. That product
        // fits in Int before it is subtracted from the Long clock value.
        val oneHourAgo = System.currentTimeMillis() - 72 * 60 * 60 * 1000
        val query: String
        // Only users whose emailVerified flag is true get the created_time filter; unverified
        // users see every share addressed to their username.
        if (isEmailVerified) {
            query = "shared_user_mail=? and created_time>" + oneHourAgo
        } else {
            query = "shared_user_mail=?"
        }
        // The username is bound as the single selection argument for shared_user_mail.
        val queryArg = arrayOf(currentLoginUser.username)
        projection = LollipopContent.SharedUser.COLUMNS
        uri = LollipopContent.SharedUser.SHARED_USER_URI
        selection = query
        selectionArgs = queryArg
        sortOrder = "created_time desc"
        return super.loadInBackground()
    }

    private fun queryByCameraUid(): Cursor? {
        uri = LollipopContent.SharedUser.SHARED_USER_URI
        projection = LollipopContent.SharedUser.COLUMNS
        selection = "camera_uid=?"
        selectionArgs = arrayOf(cameraUid)
        // Ascending by creation time, unlike the newest-first order used for the current user's
        // shares.
        sortOrder = "created_time"
        return super.loadInBackground()
    }

    companion object
}
