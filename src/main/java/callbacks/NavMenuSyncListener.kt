package callbacks

import com.google.android.material.navigation.NavigationBarView
import com.google.android.play.core.appupdate.d_2
import ui.lifecycle.h_2
import ui.lifecycle.r_2
import java.lang.ref.WeakReference

/**
 * Synchronizes a [NavigationBarView]'s selected item with the current destination.
 *
 * When the destination changes, every menu item of the attached [NavigationBarView] that
 * matches the destination is checked. If the [NavigationBarView] (and thus the
 * [WeakReference]) has been garbage collected, the listener removes itself from the controller.
 *
 * @param viewRef A [WeakReference] to the [NavigationBarView] that needs to be updated.
 * @param controller The controller this listener is registered with.
 */
internal class NavMenuSyncListener(
    private val viewRef: WeakReference<NavigationBarView>,
    private val controller: h_2
) : h_2.b_2 {

    override fun a(
        controller: h_2,
        destination: r_2
    ) {
        // Holding the view weakly keeps this listener from keeping a destroyed navigation bar
        // alive.
        val view = viewRef.get()
        when {
            // Once the view is collected, the listener unregisters from the stored controller, not
            // the one passed in.
            view == null -> this.controller.removeOnDestinationChangedListener(this)
            else -> {
                val menu = view.menu
                // Every item is scanned with no early exit, and none is unchecked here.
                for (index in 0 until menu.size()) {
                    val item = menu.getItem(index)

                    if (d_2.k0(destination, item.itemId)) {
                        item.isChecked = true
                    }
                }
            }
        }
    }
}
