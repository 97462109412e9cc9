/*
 * Fragment for the subscription management screen: it inflates its layout, sets the action bar
 * title and wires five setting rows to click listeners that each receive the fragment and an
 * integer code. Its view model is scoped to the fragment and is read by the navigate extension in
 * this package.
 */
package camerasettings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.melvavex.ClickRouter
import app.listeners.ClickDispatcher
import app.listeners.ClickDispatcher2
import app.listeners.ViewClickDispatcher
import app.listeners.ViewClickHandler
import com.teltavio.lollipop.ActionBarBaseActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.SettingItemNextButton

class SubscriptionManageFragment : Fragment() {
    /**
     * Created lazily by viewModels() on first access and scoped to this fragment, so it is kept
     * across configuration changes.
     */
    val viewModel: SubscriptionManageViewModel by viewModels()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.getString("CAMERA_ID")
    }

    /**
     * Runs after onCreateView, so requireView() returns the inflated layout; the host activity
     * must be an ActionBarBaseActivity or the cast throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as ActionBarBaseActivity).toolbarHelper.setTitle(
            getString(R.string.action_bar_title_lollipop_care)
        )
        requireView().findViewById<SettingItemNextButton>(R.id.setting_item_manage_subscription_google_play)
            .setOnClickListener(ClickRouter(this, 12))
        requireView().findViewById<SettingItemNextButton>(R.id.setting_item_subscription_help_support)
            .setOnClickListener(ViewClickDispatcher(this, 13))
        requireView().findViewById<SettingItemNextButton>(R.id.setting_item_subscription_privacy)
            .setOnClickListener(ClickDispatcher(this, 12))
        requireView().findViewById<SettingItemNextButton>(R.id.setting_item_subscription_contact_us)
            .setOnClickListener(ClickDispatcher2(this, 14))
        requireView().findViewById<SettingItemNextButton>(R.id.setting_item_subscription_upgrade)
            .setOnClickListener(ViewClickHandler(this, 15))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.activity_lollipop_care, container, false)

    override fun onDestroyView() = super.onDestroyView()

    companion object
}
