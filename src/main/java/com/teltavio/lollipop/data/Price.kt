/*
 * Holds a single price as an integer amount in USD.
 */
package com.teltavio.lollipop.data

data class Price(
    val USD: Int
)
