/*
 * Models a baby record decoded from JSON by Moshi, maps its snake_case keys onto properties and
 * offers gender checks over an integer code.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Baby(
    val objectId: String,
    var createdAt: String,
    val updatedAt: String,
    @Json(name = "owner_ids")
    val ownerObjectIdList: List<String>,
    @Json(name = "baby_name")
    var babyName: String = "",
    @Json(name = "baby_birthday")
    var babyBirthday: String = "",
    @Json(name = "due_day")
    var babyDueDay: String = "",
    @Json(name = "baby_gender")
    var babyGender: Int = 0,
    @Json(name = "baby_picture_file")
    var babyPictureFile: BabyPictureFile?,
    @Json(name = "camera_id")
    var cameraId: String = ""
) {
    /**
     * Nested JSON object that holds only the picture URL, which defaults to empty.
     */
    @JsonClass(generateAdapter = true)
    data class BabyPictureFile(
        var url: String = ""
    )

    /** When the baby's AI album was created; null or empty while there is none. */
    @Json(name = "ai_album_created_at")
    var aiAlbumCreationTime: String? = null

    /**
     * Codes 1, 2 and 3 mean boy, girl and unsure. The default 0, or any other value, makes all
     * three checks return false.
     */
    fun isBoy() = babyGender == BABY_GENDER_BOY
    fun isGirl() = babyGender == BABY_GENDER_GIRL
    fun isUnsure() = babyGender == BABY_GENDER_UNSURE

    companion object {
        const val BABY_GENDER_BOY = 1
        const val BABY_GENDER_GIRL = 2
        const val BABY_GENDER_UNSURE = 3
    }
}
