/*
 * Handles check changes on the camera filter rows, acting only when the button is pressed, so a
 * check set in code during binding is ignored. It adds or removes the row's camera uid in the
 * owner's selectedCameras. Then it saves the selection as the white list and every camera not
 * selected as the black list, both in the "lollipop_cam" preferences.
 */
package app.inbox

import android.content.Context
import android.widget.CompoundButton
import androidx.collection.ArraySet
import com.teltavio.lollipop.provider.LollipopContent

class CameraFilterCheckListener(private val owner: CameraFilterFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        if (button.isPressed) {
            // The uid comes from the tag that onBindViewHolder sets, so it matches the camera
            // currently bound to this row.
            val cameraUid = button.tag as String
            if (checked) {
                owner.selectedCameras.add(cameraUid)
            } else {
                owner.selectedCameras.remove(cameraUid)
            }

            // Cameras that are not selected make up the black list
            val blackList = ArraySet<String>()
            // Example: cameras A, B, C with A and C selected give a black list of {B}.
            val removedCameras = ArrayList<LollipopContent.BabyCamera>()
            for (camera in owner.allCamera) {
                if (!owner.selectedCameras.contains(camera.mUid)) {
                    removedCameras.add(camera)
                }
            }
            for (camera in removedCameras) {
                blackList.add(camera.mUid)
            }
            // The two lists are written in separate apply() calls; the white list is saved as the
            // owner's live set itself.
            owner.requireContext()
                .getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("INBOX_EVENT_CAMERA_WHITE_LIST", owner.selectedCameras)
                .apply()
            owner.requireContext()
                .getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("INBOX_EVENT_CAMERA_BLACK_LIST", blackList)
                .apply()
        }
    }
}
