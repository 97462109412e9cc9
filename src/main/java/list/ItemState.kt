/*
 * Mutable per-item state; ratio and limit stay null until set.
 */
package list

class ItemState {
    var index = 0
    var selected = false
    var ratio: Double? = null
    var limit: Int? = null
}
