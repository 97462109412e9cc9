/*
 * Plain holder for a plan's billing cycle, product and service names, a breathing flag and integer
 * counts.
 */
package com.teltavio.lollipop.data

data class Plan(
    val billingCycle: String,
    val breathing: Boolean,
    val events: Int,
    val level: Int,
    val playbacks: Int,
    val productId: String,
    val serviceName: String,
    val snapcute: Int,
    val snapshots: Int,
    val aiDiary: Int
)
