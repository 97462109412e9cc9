/*
 * Fills the MideNix form when it opens and sets fragment.mode: edit (2) when a babyId was given
 * and the refreshed view model holds a baby, add (1) otherwise. In edit mode the stored photo,
 * name, gender and birthday are copied into the views and the save button is re-evaluated.
 */
package app.baby.ui

import android.view.View
import app.camera.dialog.UrlCacheKey
import com.teltavio.lollipop.databinding.MideNixBinding
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.enumclass.BabyGender
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import com.bumptech.glide.Glide

class InitDataTask(
    val fragment: MideNixFragment,
    val binding: MideNixBinding,
) {

    suspend fun run() {
        binding.flProgressing.visibility = View.VISIBLE

        // update view
        fragment.getViewModel().refreshBaby()
        if (fragment.babyId.isNotEmpty() && fragment.getViewModel().baby != null) {
            // edit mode
            fragment.mode = 2
            fragment.getViewModel().baby?.also {
                fragment.baby = it
                fragment.binding?.let { binding ->
                    val url = if (it.babyPictureFile?.url.isNullOrEmpty()) null
                    else UrlCacheKey(it.babyPictureFile!!.url)
                    Glide.with(
                        fragment
                    ).load(url).placeholder(R.drawable.thumb_avatar_default).centerCrop()
                        .into(binding.photo)
                    binding.nameInput.setText(it.babyName)
                    binding.nameInput.clearFocus()
                    fragment.gender = BabyGender.fromServerValue(it.babyGender)
                    val genderName = fragment.getString(fragment.gender.stringResId)
                    binding.genderButton.text = genderName
                    fragment.birthdayHolder.setServerDate(it.babyBirthday)
                    binding.birthdayButton.text = fragment.birthdayHolder.uiDate
                    fragment.updateSaveButton()
                }
            }

            // The removal row is shown only in edit mode and only when removeUiShownArg is set.
            binding.llRemoveBaby.visibility =
                if (fragment.removeUiShownArg) View.VISIBLE else View.GONE
        } else {
            // add mode
            fragment.mode = 1

            binding.llRemoveBaby.visibility = View.GONE
        }

        binding.flProgressing.visibility = View.GONE
    }
}
