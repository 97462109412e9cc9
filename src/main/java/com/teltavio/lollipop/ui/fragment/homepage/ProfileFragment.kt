/*
 * Builds the profile and settings screen: the edit button, theme, rating, temperature unit,
 * feedback, terms, privacy and delete sections, plus the installed version name. The binding lives
 * from onCreateView to onDestroyView. onViewCreated starts ProfileInfoCoroutine on the view
 * lifecycle scope and gives each row a listener object built from the fragment (or, for section
 * toggles, the binding) and an integer. Several rows share one listener class and differ only in
 * that integer. onStart re-checks the current user's email verification each time the screen
 * starts.
 */
package com.teltavio.lollipop.ui.fragment.homepage

import app.manager.ParsePrimaryUserManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.databinding.ProfileFragmentBinding
import app.homepage.actions.ProfileAppRatingClickListener
import app.homepage.actions.ProfileFeedbackClickListener
import app.homepage.actions.ProfileInfoCoroutine
import app.homepage.actions.ProfileLinksClickListener
import app.homepage.actions.ProfileThemeClickListener
import app.homepage.actions.SectionToggleClickListener
import app.homepage.actions.TemperatureToggleListener
import kotlinx.coroutines.launch
import app.diary.MultiClickListener
import org.koin.android.ext.android.inject

class ProfileFragment : Fragment() {


    /**
     * Resolved lazily from Koin on first access, which is onStart.
     */
    val userViewModel: ParsePrimaryUserManager by inject()

    private var binding: ProfileFragmentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ProfileFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Checked in onStart rather than onViewCreated, so a verification finished elsewhere hides
        // the banner on return. With no user, the banner keeps its layout visibility.
        val user: ParsePrimaryUser? = userViewModel.currentUser

        if (user != null) {
            binding?.layoutEmailVerified?.visibility =
                if (!user.isEmailVerified) View.VISIBLE else View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                // The trailing parentheses call the object's invoke operator, which suspends
                // inside this coroutine.
                ProfileInfoCoroutine(this@ProfileFragment, it)()
            }

            it.btnEdit.setOnClickListener(
                MultiClickListener(this, 9)
            )

            it.tbSectionTheme.setOnClickListener(
                ProfileThemeClickListener(this, 0)
            )

            // ProfileAppRatingClickListener is used with 0 here and 1 on btnSectionRateUs.
            // ProfileThemeClickListener is split the same way between tbSectionTheme and
            // btnSectionThemeColor.
            it.tbSectionRateUs.setOnClickListener(ProfileAppRatingClickListener(this, 0))

            it.tbSectionTemperature.setSettingToggleListener(TemperatureToggleListener(this@ProfileFragment))

            // Unlike the other listeners, this one takes the binding rather than the fragment.
            // tbSectionDelete uses the same class with 1.
            it.tbSection.setOnItemClickListener(SectionToggleClickListener(it, 0))

            it.btnSectionSendFeedback.setOnClickListener(
                ProfileLinksClickListener(this, 1)
            )

            it.btnSectionToc.setOnClickListener(
                ProfileFeedbackClickListener(this, 1)
            )

            it.btnSectionThemeColor.setOnClickListener(
                ProfileThemeClickListener(this, 1)
            )

            it.btnSectionRateUs.setOnClickListener(
                ProfileAppRatingClickListener(this, 1)
            )

            // API 33 and later take the PackageInfoFlags overload; older versions use the
            // Int-flags form. Both pass no flags, so both return the same basic package info.
            val versionNameString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requireContext().packageManager.getPackageInfo(
                    requireContext().packageName,
                    PackageManager.PackageInfoFlags.of(0)
                ).versionName
            } else {
                requireContext().packageManager.getPackageInfo(
                    requireContext().packageName,
                    0
                ).versionName
            }

            it.tbSectionAppVersion.setItemInfo(versionNameString)

            it.tbSectionDelete.setOnItemClickListener(
                SectionToggleClickListener(it, 1)
            )

            // ProfileLinksClickListener is used with 0, 1 and 2 on the privacy, send-feedback and
            // share-privacy buttons. ProfileFeedbackClickListener is used with 0 and 1 on the
            // terms-of-service and table-of-contents buttons.
            it.btnSectionSharePrivacy.setOnClickListener(
                ProfileLinksClickListener(this, 2)
            )

            it.btnSectionPrivacy.setOnClickListener(
                ProfileLinksClickListener(this, 0)
            )

            it.btnSectionTos.setOnClickListener(
                ProfileFeedbackClickListener(this, 0)
            )
        }
    }

    companion object {
        const val NO_POSITION = 0
    }
}
