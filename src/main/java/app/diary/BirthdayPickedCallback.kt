/*
 * Applies a date chosen in the material date picker: it stores the millis, shows their UI form in
 * the birthday field, refreshes the save button and closes the dialog.
 */
package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment

internal class BirthdayPickedCallback(
    private val thisRun: EditBabyInfoFragment,
    private val dialog: com.google.android.material.datepicker.MaterialDatePicker<Long>
) : (Long) -> Unit {

    override fun invoke(somethingNull: Long) {
                thisRun.birthdayPicker.setTimeMillis(somethingNull)
                thisRun.binding?.babyBirthday?.setText(thisRun.birthdayPicker.uiDate)
                thisRun.updateSaveButton()
                dialog.dismiss()
    }
}
