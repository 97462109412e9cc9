package media

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.teltavio.lollipop.R

/** Shows a message with an OK button that only closes it. */
fun Activity.showMessageDialog(message: String) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(R.string.btn_ok, null)
        .show()
}
