/*
 * Wraps the list of InspirePhrase objects found under a JSON "results" key.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InspirePhraseResponse(

        val results: List<InspirePhrase>

)
