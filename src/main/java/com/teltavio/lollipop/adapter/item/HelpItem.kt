package com.teltavio.lollipop.adapter.item

/**
 * One camera set-up help entry: title, subtitle, and an image or a button drawable (0: none).
 */
data class HelpItem(val title: String, val subtitle: String, val imageRes: Int = 0, val fabRes: Int = 0)
