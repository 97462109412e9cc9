package app.diary

import android.widget.Toast
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import app.media.OneShot

class DeleteResultCallback(private val fragment: DiaryFragment) : (OneShot<Boolean>) -> Unit {
    override fun invoke(event: OneShot<Boolean>) {
        // The saved diary picture's result (DiaryImageSaver): progress is hidden only when the event
        // yields a value; success shows a toast, failure the error dialog.
        event.take()?.let { deleteResult ->
            fragment.hideProgress()
            if (deleteResult) {
                Toast.makeText(fragment.requireContext(), fragment.getString(R.string.save_success), Toast.LENGTH_SHORT).show()
            } else {
                fragment.showErrorDialog(R.string.failed_operation_desc)
            }
        }
    }
}
