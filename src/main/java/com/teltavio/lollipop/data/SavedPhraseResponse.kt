/*
 * Wraps a list of SavedPhrase records under one required results key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavedPhraseResponse(
    val results: List<SavedPhrase>
)
