package app.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * State kept here outlives configuration changes of the screen.
 */
class AddPhotosViewModel2(app: Application) : AndroidViewModel(app) {

    var query = ""

    val photoItems = mutableListOf<Any>()
}
