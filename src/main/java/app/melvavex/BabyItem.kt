package app.melvavex

import com.teltavio.lollipop.data.Baby

/**
 * Item wrapping an optional baby together with its item type
 */
data class BabyItem(val type: Int, val baby: Baby?)
