/*
 * Applies the date picker's chosen year, zero-based month and day to the fragment's birthday, then
 * closes the dialog.
 */
package com.teltavio.lollipop.settings

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface

class DatePickerOkListener(
    private val dialog: DatePickerDialog,
    context: Context,
    private val fragment: BabyInfoFragment
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Reads from the stored DatePickerDialog rather than the `dialog` parameter, because only
        // the former exposes `datePicker`.
        with(this.dialog.datePicker) {
            fragment.setBirthdayDate(year, month, dayOfMonth)
        }
        dialog.dismiss()
    }
}
