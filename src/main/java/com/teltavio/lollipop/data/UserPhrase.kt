/*
 * Pairs a UserInspiringPhrase with a UserSavedPhrase as one value.
 */
package com.teltavio.lollipop.data

data class UserPhrase(
    val inspiringPhrase: UserInspiringPhrase,
    val savedPhrase: UserSavedPhrase
)
