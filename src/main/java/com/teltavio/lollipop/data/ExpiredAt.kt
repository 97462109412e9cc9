/*
 * Serializable value holding a __type tag and an iso string.
 */
package com.teltavio.lollipop.data

import java.io.Serializable

data class ExpiredAt(
    val __type: String,
    val iso: String
) : Serializable
