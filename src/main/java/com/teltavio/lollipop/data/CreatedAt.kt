/*
 * Holds a __type tag and an iso string, and can be serialized.
 */
package com.teltavio.lollipop.data

import java.io.Serializable

data class CreatedAt(
    val __type: String,
    val iso: String
) : Serializable
