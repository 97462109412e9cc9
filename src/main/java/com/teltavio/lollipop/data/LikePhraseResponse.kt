/*
 * Wraps a single LikePhrase result that is allowed to be null.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LikePhraseResponse(val result: LikePhrase?)
