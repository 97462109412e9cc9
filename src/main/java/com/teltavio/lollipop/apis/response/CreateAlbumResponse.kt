/*
 * Models a reply whose result object carries an albumId, and both fall back to defaults when their
 * key is absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAlbumResponse(
    val result: Result = Result()
) {
    @JsonClass(generateAdapter = true)
    data class Result(
        val albumId: String = "")
}
