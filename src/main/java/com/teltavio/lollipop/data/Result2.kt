/*
 * A value holder with raw string timestamps and nested Plan and Price objects; unlike Result, it
 * is not Serializable.
 */
package com.teltavio.lollipop.data

data class Result2(
    val __type: String,
    val className: String,
    val createdAt: String,
    val description: String,
    val enable: Boolean,
    val model: String,
    val modelNo: String,
    val objectId: String,
    val plan: Plan,
    val price: Price,
    val trialDays: Int,
    val type: String,
    val updatedAt: String
)
