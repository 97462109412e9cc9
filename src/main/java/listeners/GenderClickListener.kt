package listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment

/**
 * Opens the single-choice gender list of the edit-baby screen. entries follow
 * EditBabyInfoFragment.Gender order, so the picked position is the Gender ordinal.
 */
class GenderClickListener(
    private val binding: DialogEditBabyInfoBinding,
    private val fragment: EditBabyInfoFragment,
    private val entries: Array<String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        binding.babyName.clearEditFocus()
        AlertDialog.Builder(fragment.requireContext())
            .setSingleChoiceItems(entries, fragment.gender.uiIndex) { dialog, which ->
                fragment.gender = EditBabyInfoFragment.Gender.values()[which]
                binding.babyGender.setText(entries[which])
                fragment.updateSaveButton()
                dialog.dismiss()
            }
            .show()
    }
}
