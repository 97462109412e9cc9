/*
 * Shows a placeholder "coming soon" screen. Its dismiss button finishes the host activity and
 * removes its task. Back presses go to a handler registered against the view lifecycle. The
 * binding is kept only between onCreateView and onDestroyView.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.databinding.ComingSoonBinding
import app.diary.ComingSoonBackHandler
import app.util.MiscUtils

class ComingSoonFragment : Fragment() {

    private var binding: ComingSoonBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComingSoonBinding.inflate(inflater, container, false).run {
            binding = this
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Implement backKeyEvent
        MiscUtils.findDispatcher(this)?.addCallback(
            viewLifecycleOwner,
            onBackPressed = ComingSoonBackHandler(this)
        )

        binding?.let { binding ->
            binding.btnDismiss.setOnClickListener {
                // The activity reference can be null if the fragment is detached. In that case the
                // tap does nothing.
                activity?.finishAndRemoveTask()
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

}
