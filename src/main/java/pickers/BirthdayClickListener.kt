package pickers

import android.view.View
import app.diary.BirthdayPickedCallback
import com.google.android.material.datepicker.MaterialDatePicker
import com.teltavio.lollipop.databinding.DialogEditBabyInfoBinding
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment

/**
 * Opens the date picker of the edit-baby screen at the birthday shown; BirthdayPickedCallback takes
 * the picked day. clickId is the caller's listener id and picks nothing here.
 */
class BirthdayClickListener(
    private val fragment: EditBabyInfoFragment,
    private val binding: DialogEditBabyInfoBinding,
    private val clickId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        binding.babyName.clearEditFocus()
        val picker = MaterialDatePicker.Builder.datePicker()
            .setSelection(fragment.birthdayPicker.timeMillis)
            .build()
        val callback = BirthdayPickedCallback(fragment, picker)
        picker.addOnPositiveButtonClickListener { callback(it) }
        picker.show(fragment.childFragmentManager, "birthday_picker")
    }
}
