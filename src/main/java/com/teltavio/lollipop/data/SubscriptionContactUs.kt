/*
 * Single-field value holding a message text; equality compares only that text.
 */
package com.teltavio.lollipop.data

data class SubscriptionContactUs(val message: String)
