/*
 * Shows the AI diary's earn-points tutorial and records that the AI diary has been opened.
 * onCreateView inflates the layout and keeps its binding. onViewCreated registers a back callback
 * tied to the view lifecycle, starts initViewCoroutine with the binding, and writes the opened
 * flag. onDestroyView drops the binding again.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.databinding.AiDiaryEarnPointTutorialBinding
import app.diary.EarnPointTutorialBackCallback
import app.diary.initViewCoroutine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.util.MiscUtils
import app.diary.subscription.FamilyCompanionViewModel

class AiDiaryEarnPointTutorialFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so code that runs outside that window
     * sees null.
     */
    private var binding: AiDiaryEarnPointTutorialBinding? = null
    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance.
     */
    private val viewModel: FamilyCompanionViewModel by activityViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return AiDiaryEarnPointTutorialBinding.inflate(inflater, container, false).run {
            binding = this
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Implement backKeyEvent
        MiscUtils.findDispatcher(this)?.addCallback(
            viewLifecycleOwner,
            onBackPressed = EarnPointTutorialBackCallback(this)
        )

        // The coroutine uses the view lifecycle scope, so it is cancelled when the view is
        // destroyed.
        binding?.let { binding ->
            viewLifecycleOwner.lifecycleScope.launch {
                initViewCoroutine(binding)
            }
        }

        // mark is first open and save to shareprefers
        viewModel.preferences.sharedPreferences.edit {
            // This flag is written again on every view creation, not only the first one.
            putBoolean("is_first_open_ai_diary", false)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
