/*
 * Holds one item's position, length, count, title and active flag.
 */
package app.ui.holder

class ItemState {
    var position: Int = 0
    var length: Int = 0
    var count: Int = 0
    var title: String? = null
    var active: Boolean = false
}
