/*
 * Inflates the live camera-angle screen, confirms that each required child view is present and
 * binds it, then in onViewCreated connects three LiveData streams of a FindBabyViewModel2 to
 * handlers built from this fragment and launches streaming. Lifecycle order carries the shared
 * state: onCreate stores the host as CameraAngleActivity, onCreateView sets binding, and
 * onViewCreated reads both. onDestroyView nulls binding and empties cache, and the next
 * onCreateView fills binding again.
 */
package com.teltavio.lollipop.breathing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.R
import kotlinx.coroutines.launch
import app.breathing.CameraAngleErrorDialog
import app.breathing.CameraAngleSuccessHandler
import app.breathing.FindBabyViewModel2
import app.breathing.startStreaming
import app.breathing.StreamingStateHandler
import com.teltavio.lollipop.databinding.ProcessingBinding

class CameraAngleLiveViewFragment : Fragment() {

    /**
     * Keyed by Int with View values; emptied together with binding in onDestroyView.
     */
    private val cache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Non-null only from a successful onCreateView until onDestroyView; the !! read in
     * onViewCreated relies on that window.
     */
    var binding: ProcessingBinding? = null

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var activity: CameraAngleActivity

    /**
     * Created lazily on first access and scoped to this fragment, so it outlives view recreation
     * and the observers re-attach to the same instance.
     */
    val viewModel by viewModels<FindBabyViewModel2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireActivity throws if the fragment is not attached, and the cast throws
        // ClassCastException when the host is any other activity type.
        activity = requireActivity() as CameraAngleActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the returned view itself.
        val view = inflater.inflate(
            R.layout.fragment_camera_angle_live_view,
            container,
            false
        )
        // Holds the id of the view being looked up, so the error names the first one missing
        var id = R.id.resetLiveViewButton
        val resetLiveViewButton: Button? = view.findViewById(id)
        if (resetLiveViewButton != null) {
            id = R.id.progressBar2
            val progressBar2: ProgressBar? = view.findViewById(id)
            if (progressBar2 != null) {
                id = R.id.waitingLiveView
                val waitingLiveView: ProgressBar? = view.findViewById(id)
                if (waitingLiveView != null) {
                    id = R.id.turnLabel
                    if (view.findViewById<TextView>(id) != null) {
                        id = R.id.title
                        if (view.findViewById<TextView>(id) != null) {
                            id = R.id.align
                            if (view.findViewById<TextView>(id) != null) {
                                id = R.id.rotation
                                if (view.findViewById<TextView>(id) != null) {
                                    id = R.id.textureView
                                    val textureView: TextureView? = view.findViewById(id)
                                    if (textureView != null) {
                                        id = R.id.textView1
                                        if (view.findViewById<TextView>(id) != null) {
                                            id = R.id.textView2
                                            if (view.findViewById<TextView>(id) != null) {
                                                id = R.id.textView3
                                                if (view.findViewById<TextView>(id) != null) {
                                                    id = R.id.gotoBreathingTrainingButton
                                                    val gotoBreathingTrainingButton: TextView? =
                                                        view.findViewById(id)
                                                    if (gotoBreathingTrainingButton != null) {
                                                        // Reached only after all twelve lookups succeed;
                                                        // bind takes the inflated view as its root.
                                                        binding = ProcessingBinding.bind(view)
                                                        return binding!!.root
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any failed lookup falls through to here; getResourceName gives the full
        // package:type/entry name of the id, and the throw means this method never returns a
        // partly checked view.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        cache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties each observer to the view, so after the fragment
        // returns from the back stack the three handlers are registered once, not stacked on top
        // of old ones.
        viewModel.serviceLiveData.observe(viewLifecycleOwner, StreamingStateHandler(this))
        viewModel.detectedLiveData.observe(viewLifecycleOwner, CameraAngleSuccessHandler(this))
        viewModel.statusLiveData.observe(viewLifecycleOwner, CameraAngleErrorDialog(this))
        // Made visible before streaming is launched.
        binding!!.progressBar2.visibility = View.VISIBLE
        // Runs in the view's lifecycle scope, so it is cancelled in onDestroyView and started
        // again when the view is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            // Receives the activity stored in onCreate and this fragment as arguments.
            viewModel.startStreaming(activity, this@CameraAngleLiveViewFragment)
        }
    }

    companion object {
        const val ZERO = 0
    }
}
