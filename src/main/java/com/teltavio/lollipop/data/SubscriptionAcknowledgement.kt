/*
 * Immutable holder for four non-null strings tied to one subscription purchase.
 */
package com.teltavio.lollipop.data

data class SubscriptionAcknowledgement(
    val sessionToken: String,
    val cameraId: String,
    val subscriptionId: String,
    val purchaseToken: String
)
