/*
 * Models a tag list response and its tag entries for Moshi, mapping snake_case JSON keys to
 * property names.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TagResponse(
    val results: List<TagObject>
) {
    /**
     * Every TagObject property has a default, and the adapter's reflective path uses it for any
     * key missing from the JSON.
     */
    @JsonClass(generateAdapter = true)
    data class TagObject(
        val objectId: String = "",
        @Json(name = "story_id") val storyObjectId: String = "",
        @Json(name = "tag_name") val tagName: String = "",
        @Json(name = "wellknown_tag_id") val wellKnownTag: WellKnownTagResponse.WellKnownTagObject? = null,
        @Json(name = "media_count") val mediaCount: Int = 0,
        @Json(name = "media_list") val mediaObjectIdList: List<String> = emptyList(),
        val updatedAt: String = "",
        val createdAt: String = ""
    )
}
