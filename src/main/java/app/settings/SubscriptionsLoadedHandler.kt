/*
 * Takes the loaded list as a function argument: a non-empty list fills the fragment's
 * recycler_view with a SubscriptionAdapter and a vertical LinearLayoutManager, an empty one swaps
 * in SubscriptionManageFragment, and in both cases the progress overlay is hidden.
 */
package app.settings

import android.view.View
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.replace
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import camerasettings.SubscriptionManageFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.usersettings.SubscriptionListFragment

// Shows the loaded subscriptions, or opens the manage page when there are none
class SubscriptionsLoadedHandler(
    private val fragment: SubscriptionListFragment

) : (ArrayList<CameraSubscription>) -> Unit {
    override fun invoke(cameraSubscriptions: ArrayList<CameraSubscription>) {
        if (cameraSubscriptions.size > 0) {
            // The rows receive the parent FragmentManager, the same manager used for the replace
            // below.
            val manager: FragmentManager = fragment.parentFragmentManager
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
                SubscriptionAdapter(cameraSubscriptions, manager)
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(fragment.requireContext())
        } else {
            bundleOf("CAMERA_ID" to "").let {
                // allowStateLoss lets the commit run even after state has been saved, at the cost
                // of the change being dropped if the activity is restored.
                fragment.parentFragmentManager.commit(allowStateLoss = true) {
                    setReorderingAllowed(true)
                    replace<SubscriptionManageFragment>(
                        R.id.fl_show_subscription_page,
                        args = it
                    )
                }
            }
        }
        // remove the spinner from the display
        fragment.requireView().findViewById<FrameLayout>(R.id.fl_progressing).visibility =
            View.GONE
    }
}
