/*
 * Pairs each gender with a string resource, a server code and a UI position, and maps codes or
 * positions back to a constant.
 */
package com.teltavio.lollipop.data.enumclass

import androidx.annotation.StringRes
import com.teltavio.lollipop.R

/**
 * Enum class for what's shown in our UI
 */
enum class BabyGender(@StringRes val stringResId: Int, val serverValue: Int, val uiIndex: Int) {
    Boy(R.string.gender_value_boy, serverValue = 1, uiIndex = 0),
    Girl(R.string.gender_value_girl, serverValue = 2, uiIndex = 1),
    Unsure(R.string.gender_value_unsure, serverValue = 3, uiIndex = 2),
    ;

    companion object {
        fun fromServerValue(value: Int): BabyGender {
            // Any unmatched value, such as 0 or 4, falls back to Boy rather than failing;
            // fromUiIndex does the same.
            return values().firstOrNull { it.serverValue == value } ?: Boy
        }

        fun fromUiIndex(value: Int): BabyGender {
            return values().firstOrNull { it.uiIndex == value } ?: Boy
        }
    }
}
