package app.baby.select

import androidx.annotation.DrawableRes
import com.teltavio.lollipop.R

/** Which ends of the horizontal baby row an item rounds: the first baby the left, the add item the right. */
enum class RoundedCornerType(@DrawableRes val background: Int) {
    LEFT(R.drawable.background_rounded_corner_left),
    RIGHT(R.drawable.background_rounded_corner_right),
    ALL(R.drawable.background_rounded_corner_all),
    NONE(R.drawable.background_rounded_corner_none)
}
