/*
 * Handles a date chosen in the Material date picker: stores the millis in birthdayHolder, shows
 * its formatted uiDate, rechecks the save button and closes the picker.
 */
package app.baby.ui

import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import com.google.android.material.datepicker.MaterialDatePicker

class DatePickedListener(val fragment: MideNixFragment, val picker: MaterialDatePicker<Long>) : ((Long) -> Unit) {

    override fun invoke(time: Long) {
        fragment.birthdayHolder.setTimeMillis(time)
        fragment.binding?.b?.setText(fragment.birthdayHolder.uiDate)
        fragment.updateSaveButton()
        picker.dismiss()
    }

}
