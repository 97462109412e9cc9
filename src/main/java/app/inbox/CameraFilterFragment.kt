/*
 * Shows a checklist dialog of cameras passed in the "camera_list" argument. onCreate builds the
 * starting selection. If a saved white list exists, it is loaded and cut back to cameras still in
 * the list; otherwise every camera starts selected. Each row's checkbox reflects selectedCameras
 * and gets a CameraFilterCheckListener, which changes that set and saves it.
 */
package app.inbox

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.collection.ArraySet
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.provider.LollipopContent
import app.media.AppUtils

class CameraFilterFragment : DialogFragment() {

    /**
     * Assigned only when arguments exist; without them, reading it later throws
     * UninitializedPropertyAccessException.
     */
    lateinit var allCamera: ArrayList<LollipopContent.BabyCamera>
    val selectedCameras = ArraySet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            allCamera = args.getParcelableArrayList<LollipopContent.BabyCamera>("camera_list") ?: ArrayList()
        }
        if (AppUtils.hasPreference(context, "INBOX_EVENT_CAMERA_WHITE_LIST")) {
            // Needs a context, and relies on hasPreference meaning the set is stored under
            // "lollipop_cam".
            selectedCameras.addAll(
                context!!
                    .getSharedPreferences("lollipop_cam", Context.MODE_PRIVATE)
                    .getStringSet("INBOX_EVENT_CAMERA_WHITE_LIST", null)!!
            )
            // Drop saved cameras that are no longer in the camera list
            val oldCameras = ArraySet<String>(selectedCameras)
            for (cam in allCamera) {
                if (oldCameras.contains(cam.mUid)) {
                    oldCameras.remove(cam.mUid)
                }
            }
            for (i in 0 until oldCameras.size) {
                selectedCameras.remove(oldCameras.valueAt(i))
            }
        } else {
            // With no saved white list, all cameras start checked.
            for (cam in allCamera) {
                selectedCameras.add(cam.mUid)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerview_camera_filter)
        recyclerView.adapter = CameraAdapter(allCamera)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_fragment_camera_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class CameraAdapter(
        private val cameras: List<LollipopContent.BabyCamera>
    ) : RecyclerView.Adapter<CameraAdapter.CameraViewHolder>() {

        inner class CameraViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_camera_filter_item, parent, false)
        ) {

            init {
                // One listener is attached per holder and reused across bindings; it reads the uid
                // from the tag when the box is clicked.
                itemView.findViewById<CheckBox>(R.id.check_camera_filter).setOnCheckedChangeListener(
                    CameraFilterCheckListener(this@CameraFilterFragment)
                )
            }
        }

        override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
            val cameraFilter = holder.itemView.findViewById<CheckBox>(R.id.check_camera_filter)
            val camera = cameras[position]
            // Setting isChecked here triggers the listener, but since the box is not pressed, no
            // preferences are written.
            cameraFilter.isChecked = selectedCameras.contains(camera.mUid)
            cameraFilter.text = camera.mName
            // findViewById on the checkbox matches the checkbox itself, so the tag goes on this
            // same view.
            cameraFilter.findViewById<CheckBox>(R.id.check_camera_filter).tag = camera.mUid
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
            return CameraViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return cameras.size
        }
    }
}
