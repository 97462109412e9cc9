/*
 * Fills the profile screen from the view model's current user: name, email, the email-verified
 * icon and a circle-cropped avatar loaded by Glide. When currentUser is null these views keep
 * their previous contents. The temperature toggle is refreshed from AppUtils.version in every
 * case.
 */
package app.homepage.actions

import android.text.TextUtils
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import app.camera.dialog.AppRequestManager
import app.camera.dialog.UrlCacheKey
import com.teltavio.lollipop.databinding.ProfileFragmentBinding
import app.media.AppUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment
import com.bumptech.glide.Glide

class ProfileInfoCoroutine (
    private val fragment: ProfileFragment,
    private val binding: ProfileFragmentBinding
) {
    operator fun invoke() {
        fragment.userViewModel.currentUser?.let { profileFragmentBinding ->
            // Update name(Title) & Email
            binding.tvAccountTitle.text = profileFragmentBinding.name
            // A blank name hides the title instead of leaving an empty line.
            binding.tvAccountTitle.visibility = if (profileFragmentBinding.name.isNotEmpty()) View.VISIBLE else View.GONE
            binding.tvEmail.text = profileFragmentBinding.email
            // The icon is visible only when isEmailVerified is false.
            binding.ivEmailVerified.visibility = if (profileFragmentBinding.isEmailVerified) View.GONE else View.VISIBLE
            // Load profile photo (same drawable as placeholder and error image, URL wrapped in a cache key)
            if (profileFragmentBinding.pictureProfile.url.isNotEmpty()) {
                val placeholder = AppCompatResources.getDrawable(fragment.requireContext(),
                    R.drawable.profile_image_placeholder)
                // Casting to AppRequestManager gives the load call that accepts the UrlCacheKey
                // below.
                val requestManager = Glide.with(fragment) as AppRequestManager
                val url = profileFragmentBinding.pictureProfile.url
                requestManager
                    .load(if (TextUtils.isEmpty(url)) null else UrlCacheKey(url))
                    .placeholder(placeholder)
                    .error(placeholder)
                    .circleCrop()
                    .into(binding.ivAvatar)
            }
        }
        // This is true only for version 1, which the temperature toggle listener sets for Celsius.
        binding.tbSectionTemperature.updateButtonStates(AppUtils.version == 1)
    }
}
