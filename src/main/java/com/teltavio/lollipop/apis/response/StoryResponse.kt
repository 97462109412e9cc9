/*
 * Models a story record read from JSON, mapping snake_case keys such as album_id and story_date to
 * properties. Every field has a default, so absent keys give empty strings, zero or an empty tag
 * list.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoryResponse(
        val objectId: String = "",
        @param:Json(name = "album_id") val albumId: String = "",
        @param:Json(name = "user_id") val userId: String = "",
        @param:Json(name = "story_date") val storyDateInMillis: Long = 0,
        @param:Json(name = "size") val usedSizeInBytes: Long = 0,
        @param:Json(name = "tag_list") val tagList: List<TagResponse.TagObject> = emptyList())
