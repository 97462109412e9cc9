/*
 * Handles a date chosen in the birthday picker. It stores the millisecond value in the fragment's
 * date tracker, shows it formatted in the birthday field, closes the picker, and then refreshes
 * the save button so it reflects the new date.
 */
package app.melvavex

import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.google.android.material.datepicker.MaterialDatePicker
import kotlin.jvm.internal.Lambda

class BabyInfoBirthdayListener(
    val fragment: BabyInfoFragment,
    val picker: MaterialDatePicker<Long>,
) : Lambda<Unit>(1), Function1<Long, Unit> {

    override fun invoke(date: Long) {
        val tracker = fragment.dateTracker
        tracker.setTimeMillis(date)
        val birthdayView = fragment.birthdayView
        birthdayView.setText(fragment.formatDate(date))
        picker.dismiss()
        fragment.updateSaveButton()
    }
}
