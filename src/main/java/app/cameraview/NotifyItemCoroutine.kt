/*
 * Tells the widget fragment's adapter to rebind the row at position.
 */
package app.cameraview

suspend fun WidgetFragment.notifyItemCoroutine(position: Int) {
    adapter.notifyItemChanged(position)
}
