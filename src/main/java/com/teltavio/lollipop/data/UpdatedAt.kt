/*
 * Pairs a __type tag with an iso text value, and is Java Serializable so it can be passed as one
 * object.
 */
package com.teltavio.lollipop.data

import java.io.Serializable

data class UpdatedAt(
    val __type: String,
    val iso: String
): Serializable
