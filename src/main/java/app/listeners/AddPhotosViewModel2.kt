package app.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.teltavio.lollipop.babyalbum.MediaStoreImage

/**
 * State kept here outlives configuration changes of the screen.
 */
class AddPhotosViewModel2(app: Application) : AndroidViewModel(app) {

    var query = ""

    val photoItems = mutableListOf<MediaStoreImage>()
    // The picked photos, by the name the upload step reads
    val selectedImages get() = photoItems
    // ManualAddPhotosActivity stores the baby id in query
    val babyId get() = query
}
