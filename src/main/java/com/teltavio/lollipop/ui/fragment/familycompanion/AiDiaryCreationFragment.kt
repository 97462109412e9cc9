/*
 * Runs a four-state screen for making a diary entry from an image: picking tone and celebration
 * options, waiting on generation, an animated reveal, and editing before saving. onCreate reads
 * the starting state, the image key and path, and, only for Editing, the stored diary fields from
 * the arguments into state and diaryData. onViewCreated builds the dialogs, option lists and
 * listeners, then draws that state. renderState is the one place that swaps panels, sets field
 * focus and bottom-sheet dragging, and cancels or starts the loading, animating and pending jobs,
 * so every change of state should go through it.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.diary.BackPressHandler
import app.diary.DiaryFormTextWatcher
import app.diary.DiaryTextWatcher
import app.diary.AiDiaryGenerator
import app.diary.AiDiarySaveCoroutine
import app.diary.startAnimationCoroutine
import app.diary.TouchFocusListener
import app.diary.subscription.FamilyCompanionViewModel
import app.family.adapters.ParameterAdapter
import app.util.MiscUtils
import app.util.startCoroutine
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.DiaryUiData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import com.teltavio.lollipop.databinding.DialogAidiaryCelebrationHelpBinding
import com.teltavio.lollipop.databinding.DialogAidiaryHelpBinding
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class AiDiaryCreationFragment : Fragment() {

    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance
     * rather than one per fragment.
     */
    val viewModel by activityViewModel<FamilyCompanionViewModel>()
    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment holds no views past its
     * view lifecycle; code outside that span must treat it as null.
     */
    var binding: AiDiaryCreationBinding? = null
    /**
     * Both adapters are assigned in onViewCreated; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toneDiaryParameterAdapter: ParameterAdapter
    lateinit var celebrationDiaryParameterAdapter: ParameterAdapter
    private var discardDialog: AlertDialog? = null
    private var toneHelpDialog: AlertDialog? = null
    private var celebrationHelpDialog: AlertDialog? = null

    /**
     * Each value maps to one branch of renderState; the value is passed as a Serializable under
     * "ui_state" so a caller can open the screen directly in any state.
     */
    enum class CreationState {
        Selecting, Loading, Animating, Editing
    }

    /**
     * Only a default: onCreate overwrites it from the arguments and renderState changes it on
     * every render.
     */
    var state: CreationState = CreationState.Selecting
    var diaryData = DiaryUiData()
    var imageKey: String = ""
    /**
     * Computed once when the fragment is built; any locale whose language is Chinese, such as
     * zh_TW, gives "zh", and every other language, for example French, gives "en".
     */
    val languageCode = if (Locale.getDefault().language.startsWith("zh")) "zh" else "en"


    /**
     * Step delay handed to the title's typing coroutine in the Loading branch of renderState.
     */
    private val typingStepMs = 100L
    val frameIntervalMs = 30L
    val pauseMs = 500L
    /**
     * loadingJob runs the title text during Loading, animatingJob the reveal during Animating, and
     * pendingJob the generation request started from Selecting; renderState cancels them when it
     * switches away.
     */
    private var loadingJob: Job? = null
    private var animatingJob: Job? = null
    var pendingJob: Job? = null

    // Walks up the parent fragments to the enclosing bottom sheet and toggles its dragging
    private fun setSheetDraggable(isDraggable: Boolean) {
        // Starts at parentFragment rather than this and stops at the first
        // BottomSheetDialogFragment ancestor; if there is none the loop ends at null and dragging
        // is left unchanged.
        var fragment = parentFragment
        while (fragment != null && fragment !is BottomSheetDialogFragment) {
            fragment = fragment.parentFragment
        }
        val bottomSheet = fragment as? BottomSheetDialogFragment
        (bottomSheet?.dialog as? BottomSheetDialog)?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).isDraggable = isDraggable
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        state = arguments?.let {
            // The typed getSerializable overload exists only from API 33; older versions use the
            // untyped one with a cast, and a missing or wrongly typed value falls back to
            // Selecting.
            if (Build.VERSION.SDK_INT >= 33) {
                it.getSerializable("ui_state", CreationState::class.java)
            } else {
                it.getSerializable("ui_state") as? CreationState
            }
        } ?: CreationState.Selecting
        imageKey = arguments?.getString("image_key") ?: ""

        // renderState loads this path into the image view on every render.
        diaryData.imageUrl =
            arguments?.getString("image_path") ?: ""
        // The diary fields are read only when opening straight into Editing, because that branch
        // of renderState fills the text fields from diaryData.
        if (state == CreationState.Editing) {
            diaryData.objectId = arguments?.getString("diary_object_id") ?: ""
            diaryData.title = arguments?.getString("diary_title") ?: ""
            diaryData.content = arguments?.getString("diary_content") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AiDiaryCreationBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared before super so that later callbacks going through binding?.let find no stale
        // views.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is tied to viewLifecycleOwner, so it is removed together with the view; if
        // no dispatcher is returned, no back callback is added.
        MiscUtils.findDispatcher(this)?.let { dispatcher->
            dispatcher.addCallback(
                viewLifecycleOwner, onBackPressed = BackPressHandler(this)
            )
        }

        discardDialog = AlertDialog.Builder(requireContext()).apply {
            setTitle(R.string.discard_diary_title)
            setMessage(R.string.discard_diary_content)
            setPositiveButton(R.string.discard_confirm) { dialog, _ ->
                dialog.dismiss()
                // Confirming pops this fragment off the parent's back stack, so any unsaved text
                // is dropped.
                parentFragmentManager.popBackStack()
            }
            setCancelable(false)
        }.create()

        toneHelpDialog = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme).apply {
            val helpBinding = DialogAidiaryHelpBinding.inflate(LayoutInflater.from(requireContext()))
            // The lambda reads toneHelpDialog only when clicked, which is after create() has
            // assigned the field, so it is set by then; the celebration dialog below works the
            // same way.
            helpBinding.btnGotIt.setOnClickListener{ _ ->
                toneHelpDialog?.dismiss()
            }
            setView(helpBinding.root)
        }.create()

        celebrationHelpDialog = MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogTheme).apply {
            val helpBinding = DialogAidiaryCelebrationHelpBinding.inflate(LayoutInflater.from(requireContext()))
            helpBinding.btnGotIt.setOnClickListener{ _ ->
                celebrationHelpDialog?.dismiss()
            }
            setView(helpBinding.root)
        }.create()

        binding?.let{ binding ->
            binding.ibBack.setOnClickListener {
                discardDialog?.show()
            }
            binding.buttonNext.setOnClickListener {
                // The branch is chosen by the state at click time, so the same button generates,
                // skips the wait or saves; Animating has no action.
                when(state) {
                    CreationState.Selecting -> {
                        // The tone and celebration picked in the two lists go to the server;
                        // the returned job is kept so that a later Loading press or a
                        // Selecting or Editing render can cancel it.
                        pendingJob = viewLifecycleOwner.lifecycleScope.launch {
                            AiDiaryGenerator(this@AiDiaryCreationFragment).generate()
                        }
                    }
                    CreationState.Loading -> {
                        // Stops only the request; the Editing render then also stops the loading
                        // and animating jobs and fills the fields from whatever diaryData holds.
                        pendingJob?.cancel()
                        renderState(binding, CreationState.Editing)
                    }
                    CreationState.Editing -> {
                        // Saves the edited title and text, then returns to the diary list.
                        binding.flProgressing.visibility = View.VISIBLE
                        viewLifecycleOwner.lifecycleScope.launch {
                            AiDiarySaveCoroutine(this@AiDiaryCreationFragment, binding).save()
                        }
                    }

                    else -> {}
                }

            }

            // Each string of the resource array becomes one DiaryParameter item, and
            // FlexboxLayoutManager wraps these items across as many rows as they need.
            toneDiaryParameterAdapter = ParameterAdapter(
                resources.getStringArray(R.array.ai_diary_tone_array).map { ParameterAdapter.DiaryParameter(it) }.toMutableList()
            )
            binding.rvTone.let {
                it.layoutManager = FlexboxLayoutManager(requireContext())
                it.adapter = toneDiaryParameterAdapter
            }

            celebrationDiaryParameterAdapter = ParameterAdapter(
                resources.getStringArray(R.array.ai_diary_celebration_array).map { ParameterAdapter.DiaryParameter(it) }.toMutableList()
            )
            binding.rvCelebration.let {
                it.layoutManager = FlexboxLayoutManager(requireContext())
                it.adapter = celebrationDiaryParameterAdapter
            }

            binding.etContent.setOnTouchListener(TouchFocusListener(binding))

            // Title and content get different watcher types.
            binding.etTitle.addTextChangedListener(DiaryTextWatcher(this, binding))
            binding.etContent.addTextChangedListener(DiaryFormTextWatcher(this, binding))
        }

        // Runs after every listener is attached, so the first render starts from the state read in
        // onCreate.
        binding?.let { renderState(it, state) }
    }

    /**
     * state is set first, so a later buttonNext click sees the new value; the image is reloaded on
     * every call, and DiskCacheStrategy.ALL lets those repeat loads come from the disk cache.
     */
    fun renderState(binding: AiDiaryCreationBinding, newState: CreationState) {
        state = newState
        Glide.with(this).load(diaryData.imageUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(R.color.grey_1).into(binding.ivImage)
        when(state) {
            CreationState.Selecting-> {
                // Selecting is the only state that turns dragging back on; Editing and Loading
                // turn it off.
                setSheetDraggable(true)
                binding.llSelecting.visibility = View.VISIBLE
                binding.llEditing.visibility = View.GONE
                binding.ibBack.visibility = View.VISIBLE
                // All three jobs are cancelled so a generation or animation still running cannot
                // change the screen after the user is back at selection.
                loadingJob?.cancel()
                animatingJob?.cancel()
                pendingJob?.cancel()
                binding.buttonNext.visibility = View.VISIBLE
                binding.buttonNext.text = getString(R.string.generate_diary_button)
            }
            CreationState.Editing-> {
                setSheetDraggable(false)
                binding.llSelecting.visibility = View.GONE
                binding.llEditing.visibility = View.VISIBLE
                binding.ibBack.visibility = View.INVISIBLE
                binding.buttonNext.visibility = View.VISIBLE
                binding.etTitle.isFocusable = true
                binding.etTitle.isFocusableInTouchMode = true
                binding.etTitle.isEnabled = true
                binding.etContent.isFocusable = true
                binding.etContent.isFocusableInTouchMode = true
                binding.etContent.isEnabled = true
                // Text and hint are both set to the diary values, so clearing a field shows the
                // original wording as the hint.
                binding.etTitle.setText(diaryData.title)
                binding.etTitle.setHint(diaryData.title)
                binding.etContent.setText(diaryData.content)
                binding.etContent.setHint(diaryData.content)
                binding.buttonNext.text = getString(R.string.save_diary_button)
                loadingJob?.cancel()
                animatingJob?.cancel()
                pendingJob?.cancel()
            }
            CreationState.Loading-> {
                setSheetDraggable(false)
                binding.llSelecting.visibility = View.GONE
                binding.llEditing.visibility = View.VISIBLE
                binding.ibBack.visibility = View.INVISIBLE
                binding.buttonNext.visibility = View.GONE
                binding.etTitle.isFocusable = false
                binding.etTitle.isEnabled = false
                binding.etContent.isFocusable = false
                binding.etContent.isEnabled = false

                // Earlier jobs are cancelled first so that a repeated Loading render does not run
                // two title coroutines at once.
                loadingJob?.cancel()
                animatingJob?.cancel()
                // The returned job is kept in loadingJob so that a later Animating, Editing or
                // Selecting render can stop it.
                loadingJob = binding.etTitle.startCoroutine(
                    viewLifecycleOwner,
                    getString(R.string.ai_diary_loading_text),
                    "...",
                    typingStepMs
                )
            }
            CreationState.Animating-> {
                binding.llSelecting.visibility = View.GONE
                binding.llEditing.visibility = View.VISIBLE
                binding.ibBack.visibility = View.INVISIBLE
                binding.buttonNext.visibility = View.GONE
                binding.etTitle.isFocusable = false
                binding.etTitle.isEnabled = false
                binding.etContent.isFocusable = false
                binding.etContent.isEnabled = false
                // The loading text job is stopped before the animation starts so the two do not
                // both drive the fields.
                loadingJob?.cancel()
                animatingJob = viewLifecycleOwner.lifecycleScope.launch {
                    startAnimationCoroutine(binding)
                }
            }

        }
    }

    /** Shown when the server answers that the diary storage of this camera is full (1004). */
    val reachTotalStorageQuotaDialog: AlertDialog by lazy { messageDialog(R.string.diary_reach_total_storage_quota) }

    /** Shown when the server answers that today's diary points are used up (1005). */
    val reachDailyPointQuotaDialog: AlertDialog by lazy { messageDialog(R.string.diary_reach_daily_point_quota) }

    /** Shown when diary creation fails for any other reason. */
    val errorAlertDialog: AlertDialog by lazy { messageDialog(R.string.failed_operation_desc) }

    /**
     * Uses requireContext, so the first access to any of the lazy dialogs above must happen while
     * the fragment is attached, or it throws IllegalStateException.
     */
    private fun messageDialog(messageRes: Int): AlertDialog =
        AlertDialog.Builder(requireContext())
            .setMessage(messageRes)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()

    companion object
}
