package callbacks

import com.google.android.material.navigation.NavigationBarView
import androidx.navigation.NavDestination.Companion.hierarchy
import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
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
    private val controller: NavController
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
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

                    if (destination.hierarchy.any { it.id == item.itemId }) {
                        item.isChecked = true
                    }
                }
            }
        }
    }
}
