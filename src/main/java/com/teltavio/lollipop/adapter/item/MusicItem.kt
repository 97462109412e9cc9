package com.teltavio.lollipop.adapter.item

/**
 * One row of the older music player list: a category header (isCategory) or a song or sound with
 * its image (0: none), and whether it is the selected one.
 */
class MusicItem {
    var title: String = ""
    var imageRes: Int = 0
    var isCategory = false
    var selected = false
}
