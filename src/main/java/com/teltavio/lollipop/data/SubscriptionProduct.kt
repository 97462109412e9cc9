/*
 * Wraps the list of Result2 entries found under a single result field.
 */
package com.teltavio.lollipop.data

data class SubscriptionProduct(
    val result: List<Result2>
)
