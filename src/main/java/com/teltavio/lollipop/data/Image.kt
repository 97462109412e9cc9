/*
 * Holds three required strings, __type, name and url, which ImageJsonAdapter reads and writes.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true) // generate moshi adapter class
data class Image(
        val __type: String,
        val name: String,
        val url: String
)
