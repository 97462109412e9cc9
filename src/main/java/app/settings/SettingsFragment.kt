/*
 * Shows the signed-in user's account summary and a list of setting rows, and sends each row's
 * click to a screen, a dialog, a browser tab or an inline expand/collapse. Every view is looked up
 * through findCachedView, whose map lives from onActivityCreated until onDestroyView clears it.
 * The cached user is shown at once in onActivityCreated, then onStart fetches the server copy,
 * stores its temperature unit in AppUtils.version and the "settings_temp_unit" preference, redraws
 * the account header and tells the host activity. Toggling the temperature button writes the same
 * two places and may push the unit to the server.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import app.diary.MultiClickListener
import app.settings.list.ClickHandler
import app.manager.ParsePrimaryUserManager
import app.manager.updateUserTemperatureUnitCoroutine
import app.media.AppUtils
import app.media.ServiceLocator
import app.camera.dialog.AppRequestManager
import app.camera.dialog.UrlCacheKey
import app.veltenia.ClickDispatcher
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.usersettings.AssemblyGuideActivity
import com.teltavio.lollipop.usersettings.BackgroundPlaySettingActivity
import com.teltavio.lollipop.usersettings.NotificationSettingActivity
import com.teltavio.lollipop.usersettings.SubscriptionListActivity
import com.teltavio.lollipop.usersettings.UserSettingActivity
import com.teltavio.lollipop.widget.SettingItemExpandView
import com.teltavio.lollipop.widget.SettingItemSegmentedButton
import com.teltavio.lollipop.widget.SettingItemTextButton
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

class SettingsFragment : Fragment(), View.OnClickListener, SettingItemSegmentedButton.ToggleListener {

    /**
     * Resolved from Koin on first access, which happens in onActivityCreated when the cached user
     * is read.
     */
    private val viewModel: ParsePrimaryUserManager by lazy { getKoin().get<ParsePrimaryUserManager>() }

    /**
     * Set in onAttach from the host context and called once per successful remote fetch in
     * onStart.
     */
    private var listener: OnUserLoadedListener? = null
    /**
     * Maps a view id to the view found in the current view hierarchy; it must be cleared when the
     * hierarchy is destroyed, or later lookups would return views from the old layout.
     */
    private val viewCache = mutableMapOf<Int, View?>()

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// The host must implement OnUserLoadedListener; any other host fails here with a
		// RuntimeException, so listener is non-null after a successful attach.
		if (context is OnUserLoadedListener) {
			listener = context
		} else {
			throw RuntimeException("$context must implement InboxFragment.OnFragmentInteractionListener")
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_settings, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// This row gets its own ClickDispatcher rather than the fragment's onClick, so it has no
		// branch there.
		view.findViewById<View>(R.id.setting_item_agree_and_value_respect_p).setOnClickListener(
            ClickDispatcher(this, 19)
        )
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Each lookup uses !!, so every one of these ids must exist in fragment_settings or this
		// method throws a NullPointerException.
		findCachedView<View>(R.id.constraintlayout_setting_account_container)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_subscription)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_dark_theme)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_event_notifications)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_audio_monitor_setting)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_safety_instructions)!!.setOnClickListener(this)

		findCachedView<SettingItemExpandView>(R.id.setting_item_settings_assembly)!!.setOnItemClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_bond)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_wallmount)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_wallmount_with_screw)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_thicker_crib)!!.setOnClickListener(this)

		findCachedView<SettingItemExpandView>(R.id.setting_item_about)!!.setOnItemClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_about_us)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_terms_and_policy)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_privacy)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_rate)!!.setOnClickListener(this)
		findCachedView<SettingItemSegmentedButton>(R.id.setting_item_temperature)!!.setSettingToggleListener(this)

		findCachedView<SettingItemExpandView>(R.id.setting_item_help)!!.setOnItemClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_contact_us)!!.setOnClickListener(this)
		findCachedView<View>(R.id.setting_item_setting_faq)!!.setOnClickListener(this)

        // Display the current user
        val user = viewModel.currentUser
        // The locally cached user is drawn right away; onStart later replaces it with the server
        // copy if the fetch succeeds.
        if (user != null) {
            showUser(user)
        }

		// Developer tools
		findCachedView<View>(R.id.setting_item_develop_tools)!!.setOnClickListener(
            app.diary.ClickDispatcher(
                this,
                7
            )
        )

		// Show app version
		try {
			// The reload runs before AppUtils.version is read by showUser through the temperature
			// button and again in onStop.
			ServiceLocator.getInstance().reloadSettings()
            val textView = findCachedView<SettingItemTextButton>(R.id.setting_item_app_version)!!
            // getPackageInfo throws NameNotFoundException if the package is not found; the catch
            // below only prints it, so the version row keeps no version text and no
            // MultiClickListener.
            val version = requireContext().packageManager
                .getPackageInfo(requireContext().packageName, 0).versionName

            textView.setItemInfo(version)
			textView.setOnClickListener(MultiClickListener(this, 16))
		} catch (ex: PackageManager.NameNotFoundException) {
			ex.printStackTrace()
		}
	}

	/**
	 * Compares the clicked view with each cached row in order and runs the first match; a view
	 * that matches none falls to the empty else and is ignored.
	 */
	override fun onClick(view: View?) {
		when {
			view == findCachedView<View>(R.id.constraintlayout_setting_account_container) -> {
				// Click on the current user
				startActivity(Intent(requireContext(), UserSettingActivity::class.java))
			}
			view == findCachedView<View>(R.id.setting_item_subscription) -> {
				// Click on subscription
				startActivity(Intent(requireContext(), SubscriptionListActivity::class.java))
			}
			view == findCachedView<View>(R.id.setting_item_dark_theme) -> {
				// Click on dark theme
				val appearanceValues = arrayOf(
					getString(R.string.appearance_values_auto),
					getString(R.string.appearance_values_dark),
					getString(R.string.appearance_values_on)
				)

				// getContext() may be null if the fragment has been detached, in which case no
				// dialog is shown.
				getContext()?.let {ctx->
                    val dlg = AlertDialog.Builder(ctx, R.style.AppThemeRoundCornerAlertDialog)
                    dlg.setTitle(R.string.settings_appearance)

                    // Picks the stored appearance: the boolean "settings_dark_theme" preference
                    // wins if present, then the string "settings_appearance", else the auto value.
                    val appearanceValue = when {
						AppUtils.hasPreference(ctx, "settings_dark_theme") -> {
							val useDarkTheme = AppUtils.getBooleanPrefOrDefault(ctx, "settings_dark_theme", false)
                            getString(
                                if (useDarkTheme)
                                    R.string.appearance_values_on
                                else
                                    R.string.appearance_values_dark)
						}
						AppUtils.hasPreference(ctx, "settings_appearance") ->
                            AppUtils.getStringPref(ctx, "settings_appearance")
						else -> getString(R.string.appearance_values_auto)
					}

					// If the stored string matches none of the three options, indexOf gives -1 and
					// the dialog opens with no item checked.
					val checkedItem = appearanceValues.indexOf(appearanceValue)

					dlg.setSingleChoiceItems(appearanceValues,
                        checkedItem,
                        ClickHandler(ctx, appearanceValues, 2))

					// The negative button has a null listener, so it only closes the dialog;
					// choosing an item is handled by ClickHandler.
					dlg.setNegativeButton(R.string.snooze_dialog_fragment_negative,null)
						.create()
						.show()
				}
			}
			view == findCachedView<View>(R.id.setting_item_event_notifications) -> {
				// Click on event notifications
				startActivity(Intent(requireActivity(), NotificationSettingActivity::class.java))
			}
			view == findCachedView<View>(R.id.setting_item_audio_monitor_setting) -> {
				// Click on audio monitor settings
				startActivity(Intent(requireActivity(), BackgroundPlaySettingActivity::class.java))
			}
			view == findCachedView<View>(R.id.setting_item_safety_instructions) -> {
				// Click on safety instructions
				val i = Intent(requireActivity(), AssemblyGuideActivity::class.java)
				// GUIDE_TYPE picks which guide AssemblyGuideActivity opens: 5 here, and 1 to 4 for
				// the four installation rows below.
				i.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 5)
				startActivity(i)
			}
			// The container's visibility follows the row's isSelected state as read at click time,
			// before toggleExpand runs on the same row.
			view == findCachedView<View>(R.id.setting_item_settings_assembly) -> {
				// Click on installation
				findCachedView<LinearLayout>(R.id.setting_item_settings_assembly_container)!!.visibility =
					if (view?.isSelected == true) View.VISIBLE else View.GONE
				findCachedView<SettingItemExpandView>(R.id.setting_item_settings_assembly)!!.toggleExpand()
			}
			view == findCachedView<View>(R.id.setting_item_setting_bond) -> {
				// Click on attach to crib rail
				val j = Intent(requireActivity(), AssemblyGuideActivity::class.java)
				j.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 1)
				startActivity(j)
			}
			view == findCachedView<View>(R.id.setting_item_setting_wallmount) -> {
				// Click on wall mount without screw
				val k = Intent(requireActivity(), AssemblyGuideActivity::class.java)
				k.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 2)
				startActivity(k)
			}
			view == findCachedView<View>(R.id.setting_item_setting_wallmount_with_screw) -> {
				// Click on wall mount with screws
				val l = Intent(requireActivity(), AssemblyGuideActivity::class.java)
				l.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 3)
				startActivity(l)
			}
			view == findCachedView<View>(R.id.setting_item_setting_thicker_crib) -> {
				// Click on thick rail
				val m = Intent(requireActivity(), AssemblyGuideActivity::class.java)
				m.putExtra("AssemblyGuideActivity.GUIDE_TYPE", 4)
				startActivity(m)
			}
			// Unlike the help and installation rows, this branch changes only the container and
			// does not call toggleExpand.
			view == findCachedView<View>(R.id.setting_item_about) -> {
				// Click on about
				findCachedView<View>(R.id.setting_item_settings_about_container)!!.visibility =
					if (view?.isSelected == true) View.VISIBLE else View.GONE
			}
			// The container follows isSelected, while the margin below it simply flips its own
			// current visibility on each click.
			view == findCachedView<View>(R.id.setting_item_help) -> {
				// Click on help
				findCachedView<View>(R.id.setting_item_settings_help_container)!!.visibility =
					if (view?.isSelected == true) View.VISIBLE else View.GONE
				// Toggle the margin below the help container
				findCachedView<View>(R.id.setting_item_margin_between_help_container)!!.visibility =
					if (findCachedView<View>(R.id.setting_item_margin_between_help_container)!!.visibility == View.VISIBLE)
						View.GONE
					else
						View.VISIBLE
				findCachedView<SettingItemExpandView>(R.id.setting_item_help)!!.toggleExpand()
			}
			// The link is read from Firebase Remote Config on every click, so it uses whatever
			// values are active at that moment, and opens in a Custom Tab.
			view == findCachedView<View>(R.id.setting_item_setting_about_us) -> {
				// Click on about us
				val urlAbout = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("about_url")
                val aboutUs = CustomTabsIntent.Builder().build()

                aboutUs.launchUrl(requireContext(), Uri.parse(urlAbout))
			}
			view == findCachedView<View>(R.id.setting_item_setting_terms_and_policy) -> {
				// Click on terms of service
				val urlTerms = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("terms_of_service")
                val terms = CustomTabsIntent.Builder().build()

                terms.launchUrl(requireContext(), Uri.parse(urlTerms))
			}
			view == findCachedView<View>(R.id.setting_item_setting_privacy) -> {
				// Click on privacy policy
				val urlPrivacy = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("privacy_policy")
                val privacy = CustomTabsIntent.Builder().build()

                privacy.launchUrl(requireContext(), Uri.parse(urlPrivacy))
			}
			view == findCachedView<View>(R.id.setting_item_setting_faq) -> {
				// Click on FAQ
				val url = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("support_url")
                val faq = CustomTabsIntent.Builder().build()

                faq.launchUrl(requireContext(), Uri.parse(url))
			}
			view == findCachedView<View>(R.id.setting_item_setting_contact_us) -> {
				// Click on contact us
				val urlContact = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("contact_url")
                val contact = CustomTabsIntent.Builder().build()

                contact.launchUrl(requireContext(), Uri.parse(urlContact))
			}
			// The store link is built from the runtime package name, e.g. a package "a.b.c" gives
			// ".../details?id=a.b.c".
			view == findCachedView<View>(R.id.setting_item_setting_rate) -> {
				// Open the store page to rate the app
				val storeUrl = "https://play.google.com/store/apps/details?id=" + requireContext().packageName
                val rate = CustomTabsIntent.Builder().build()

                rate.launchUrl(requireContext(), Uri.parse(storeUrl))
			}
			else -> {
			}
		}
	}

	/**
	 * Refreshes the account from the server every time the fragment becomes visible.
	 */
	override fun onStart() {
		super.onStart()

		// Fetch the user from the server
        lifecycleScope.launch {
            val remoteUser = viewModel.fetchRemoteUser()

            // isAdded is checked after the suspend call because the fragment may have been
            // detached meanwhile, and requireContext would then throw.
            if(remoteUser != null && isAdded) {
                // Store the user's temperature unit
                AppUtils.version = remoteUser.temperatureUnit.valueInServer
                AppUtils.saveString(
                    requireContext(),
                    "settings_temp_unit",
                    AppUtils.version.toString()
                )

                // Update the user profile
                showUser(remoteUser)

                // Notify the activity that the user was loaded
                listener?.onUserLoaded(remoteUser)
            }
        }
	}

    /**
     * Public and guarded by isAdded; each view is looked up with a null-safe call, so a missing
     * account view is skipped, but the temperature row below uses !! and must exist.
     */
    fun showUser(user: ParsePrimaryUser) {
        // Display user name
        if (isAdded) {
            findCachedView<TextView>(R.id.textview_setting_account_title)?.let {
                it.text = user.name
            }

            findCachedView<TextView>(R.id.textview_setting_account_title)?.let {
                // A null or empty name hides the title line instead of showing a blank row.
                it.visibility = if (TextUtils.isEmpty(user.name))
                    View.GONE
                else
                    View.VISIBLE
            }

            // Display user email
            findCachedView<TextView>(R.id.textview_setting_account_email)?.let {
                it.text = user.email
            }

            // Check if the user confirmed their email address
            findCachedView<ImageView>(R.id.imageview_setting_account_email_verfied)?.let {
                // The icon is shown only while the email is unverified and hidden once it is
                // verified.
                it.visibility = (if(user.isEmailVerified) View.GONE else View.VISIBLE)
            }

            // Display the current user image
            val settingsAccountPhoto = findCachedView<ImageView>(R.id.imageview_setting_account_photo)
            // An empty picture URL skips the load entirely, leaving whatever image the view
            // already has.
            if (settingsAccountPhoto != null
                && user.pictureProfile.url.length > 0
            ) {
                // The same drawable is used while loading and when the load fails.
                val placeholder = ContextCompat.getDrawable(requireContext(), R.drawable.baby_crying_10)
                val url = user.pictureProfile.url

                (Glide.with(this) as AppRequestManager)
                    .load(if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .centerCrop()
                    .into(settingsAccountPhoto)
            }

            // Temperature unit (1 is Celsius)
            findCachedView<SettingItemSegmentedButton>(R.id.setting_item_temperature)!!
                .updateButtonStates(AppUtils.version == 1)
        }
    }

	/**
	 * Ignored entirely when no user is cached; otherwise the chosen unit is stored locally and may
	 * be sent to the server.
	 */
	override fun onButtonToggled(buttonId: Int) {
		if (viewModel.currentUser != null) {
			when (buttonId) {
				// Celsius maps to 1 and Fahrenheit to 2; any other id leaves AppUtils.version
				// unchanged but it is still saved below.
				R.id.button_celsius ->
					AppUtils.version = 1
				R.id.button_fahrenheit ->
					AppUtils.version = 2
			}
			AppUtils.saveString(
                requireContext(),
                "settings_temp_unit",
                AppUtils.version.toString()
            )
            // The server update is only attempted when AppUtils.pendingName is non-empty; the
            // local preference is written either way.
            if (!TextUtils.isEmpty(AppUtils.pendingName)) {
                lifecycleScope.launch {
                    // fromServerValue turns the stored number back into the enum, the inverse of
                    // valueInServer used in onStart.
                    viewModel.updateUserTemperatureUnitCoroutine(
                        ParsePrimaryUser.TemperatureUnit.fromServerValue(AppUtils.version)
                    )
                }
			}
		}
	}

	override fun onStop() {
		super.onStop()
		// Reloads the same settings as onActivityCreated so the temperature unit chosen here is
		// picked up when the fragment stops.
		ServiceLocator.getInstance().reloadSettings()
	}

    /**
     * getOrPut treats a stored null as missing, so an id that found no view is looked up again on
     * the next call; the cast is unchecked, so asking for the wrong type fails only where the
     * result is used. Before onCreateView or after onDestroyView, view is null and this returns
     * null.
     */
    private fun<T: View> findCachedView(vId: Int)
            = viewCache.getOrPut(vId) { view?.findViewById(vId) } as T?

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so a recreated view starts with fresh lookups.
        viewCache.clear()
    }

    /**
     * Implemented by the host activity, which is called after each successful server fetch in
     * onStart.
     */
    interface OnUserLoadedListener {
		fun onUserLoaded(user: ParsePrimaryUser)
	}

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
