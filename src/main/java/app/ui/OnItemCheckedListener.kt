/*
 * Callback for a setting item's checked change, given its id and state.
 */
package app.ui

interface OnItemCheckedListener {
    fun onItemChecked(id: Int, checked: Any?)
}
