package util

import android.app.Activity
import android.widget.Toast

/** A short toast with the given text resource. */
fun Activity.toast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}
