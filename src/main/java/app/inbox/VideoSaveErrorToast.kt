/*
 * Shows a short toast with the video-save error string whenever invoked, ignoring the Uri passed
 * in.
 */
package app.inbox

import android.net.Uri
import android.widget.Toast
import com.teltavio.lollipop.R
import com.teltavio.lollipop.inbox.EventVideoActivity

class VideoSaveErrorToast(private val activity: EventVideoActivity): (Uri) -> Unit {
  override fun invoke(uri: Uri) {
    Toast.makeText(activity.applicationContext, activity.getString(R.string.video_save_error), Toast.LENGTH_SHORT).show()
  }
}
