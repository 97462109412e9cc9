/*
 * Shows a volume slider dialog for one camera, started through show(), which puts the camera id
 * and starting volume into the arguments and refuses to open a second copy under the same tag.
 * onAttach picks the listener, and onActivityCreated reads the camera id. While the slider moves,
 * every progress change swaps the icon and passes the new value to the listener. When a touch
 * ends, the final value is sent once as a music control message and also reported as a playback
 * event for that camera.
 */
package app.cameraview.volume

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.teltavio.lollipop.R
import messaging.MessagingManager
import telemetry.PlaybackEventReporter

class MusicVolumeDialogFragment : DialogFragment(), SeekBar.OnSeekBarChangeListener {

    interface OnFragmentInteractionListener {
        fun onVolumeChanged(volume: Int)
    }

    private var volumeIcon: ImageView? = null

    /**
     * Set in onAttach: a parent fragment that implements the interface is preferred over the host
     * context, and if neither implements it, attaching throws.
     */
    private lateinit var listener: OnFragmentInteractionListener

    private lateinit var cameraId: String

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireNotNull throws IllegalArgumentException if the id is missing; show() always
        // stores it.
        cameraId = requireNotNull(arguments?.getString(ARG_CAMERA_ID))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (parentFragment is OnFragmentInteractionListener) {
            listener = parentFragment as OnFragmentInteractionListener
        } else if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() + " must implement MusicVolumeDialog.OnFragmentInteractionListener"
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_music_volume, null)
        val args = arguments!!
        // getInt gives 0 when the key is absent, and show() also writes 0 for a null volume.
        val value = args.getInt(ARG_VOLUME)
        val seekBarMusicVolume: SeekBar = v.findViewById(R.id.seekbar_music_volume)
        seekBarMusicVolume.progress = value
        // The progress is set before the listener is attached, so the starting value does not
        // reach the listener.
        seekBarMusicVolume.setOnSeekBarChangeListener(this)
        volumeIcon = v.findViewById(R.id.imageview_music_volume)
        // That is why the icon is set here by hand for the starting value.
        updateVolumeIcon(value)
        return AlertDialog.Builder(requireContext(), R.style.Theme_Lollipop_MusicVolumeDialog)
            .setView(v)
            .create()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    /**
     * Runs for every step of a drag, so the listener can receive many calls while only one message
     * goes out in onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
        updateVolumeIcon(i)
        listener.onVolumeChanged(i)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Only report volume changes made by the user
        if (seekBar != null && seekBar.isPressed) {
            val i = seekBar.progress
            // The payload is {"volume": progress}, and the same map goes to both the messaging and
            // the reporting call.
            val event = HashMap<String, Any>()
            event["volume"] = i
            // If the fragment is already detached, context is null and nothing is sent.
            context?.let {
                MessagingManager.getInstance(it).sendControlMusic(
                    cameraId,
                    event
                )
                PlaybackEventReporter.getInstance(it).reportControlMusic(
                    cameraId,
                    "control", event
                )
            }
        }
    }

    fun updateVolumeIcon(value: Int) {
        // The range check is inclusive: 49 shows the down icon, 50 and above the up icon, and a
        // negative value would also get the up icon.
        volumeIcon?.setImageResource(if (value in 0..49) R.drawable.vec_baseline_volume_down_24 else R.drawable.vec_baseline_volume_up_24)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_CAMERA_ID = "arg_cameraid"
        const val ARG_VOLUME = "arg_volume"

        fun show(fragmentManager: FragmentManager, cameraId: String, volume: Int?) {
            val TAG = "MusicVolumeDialogFragment"
            // A dialog already added under this tag makes the call return without showing
            // anything.
            if (fragmentManager.findFragmentByTag(TAG) != null) return
            val arguments = Bundle()
            arguments.putString(ARG_CAMERA_ID, cameraId)
            arguments.putInt(ARG_VOLUME, volume ?: 0)
            val fragment = MusicVolumeDialogFragment()
            fragment.arguments = arguments
            fragment.show(fragmentManager, TAG)
        }
    }
}
