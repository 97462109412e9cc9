/*
 * Records one user's like state for a phrase on a camera under a family role. It keeps a server
 * timestamp and an optional local pending timestamp, and maps to a database entity keyed by a
 * composite id and to a server batch item.
 */
package com.teltavio.lollipop.data

import android.os.Parcelable
import com.teltavio.lollipop.data.room.entity.UserSavedPhraseDbEntity
import kotlinx.parcelize.Parcelize
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Parcelize
/**
 * - [pendingSavedAtSeconds] and [latestSavedAtInSeconds] use units of seconds.
 */
data class UserSavedPhrase(
        val cameraId: String,
        val userId: String,
        val phraseId: String,
        val familyRole: FamilyRole,
        val isLike: Boolean = false,
        val serverSavedAtSeconds: Long = System.currentTimeMillis() / 1000,
        val pendingSavedAtSeconds: Long? = null
) : Parcelable {

    val dbRowId: String
        get() = "${cameraId}_${userId}_${phraseId}_${familyRole}"

    val latestSavedAtInSeconds: Long
        get() =
            if (hasLatestPendingOperation()) {
                pendingSavedAtSeconds!!
            } else {
                serverSavedAtSeconds
            }

    /**
     * A pending time wins only when it is strictly newer. With pending 120 and server 100 this
     * returns true, so latestSavedAtInSeconds is 120; with pending 100 or null it returns false
     * and the server time is used.
     */
    fun hasLatestPendingOperation(): Boolean {
        return pendingSavedAtSeconds != null && pendingSavedAtSeconds > serverSavedAtSeconds
    }

    fun toDbEntity(): UserSavedPhraseDbEntity {
        return UserSavedPhraseDbEntity(dbRowId, this)
    }

    /**
     * saved_at takes the pending time directly rather than the latest time, so a null pending time
     * is sent as 0.
     */
    fun toLikePhraseBatchItem(): LikePhraseBatchItem {
        return LikePhraseBatchItem(
                camera_id = cameraId,
                phrase_id = phraseId,
                role = familyRole.serverRole,
                like_mark = isLike,
                saved_at = pendingSavedAtSeconds ?: 0,
                user_id = userId
        )
    }
}
