/*
 * Shows a horizontal carousel of inspiring phrases for the selected family role, lets the user
 * like or share each one, and plays a hint animation sequence on first open. refreshData and
 * refreshFamilyRoleAndPhrases load phrases from the activity-scoped view model into
 * PhraseCarouselAdapter, which calls back into onPhraseSaveRequested and onPhraseShareRequested.
 * The state field and updateVideoVisibility pick which hint view is visible; in SHOW_READY the
 * blue heart chains into the get-ready animation through animator listeners. The binding, popup
 * and dialogs are created in onCreateView and onViewCreated and released in onDestroyView, and
 * work runs in coroutines of the view lifecycle scope.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.LikePhraseErrorResponse
import com.teltavio.lollipop.data.UserPhrase
import java.io.File
import java.util.Locale
import com.teltavio.lollipop.databinding.FragmentInspiringPhraseBinding
import app.diary.ShareIxvaBexDialog
import app.json.MoshiParser
import apiresult.ApiResult
import app.family.adapters.PhraseCarouselAdapter
import app.diary.subscription.FamilyCompanionViewModel
import kotlinx.coroutines.launch
import app.diary.ClickDispatcher
import app.diary.FamilyRoleDadListener
import app.diary.FamilyRoleGrandmaListener
import app.diary.FamilyRoleGrandpaListener
import app.diary.InspiringPhraseTouchListener
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Implementing PhraseActionListener is what lets the adapter built below report like and share
 * taps back to this fragment.
 */
class InspiringPhraseFragment : Fragment(), PhraseCarouselAdapter.PhraseActionListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; every later use goes through binding?.let,
     * so callbacks that arrive after the view is gone do nothing.
     */
    var binding: FragmentInspiringPhraseBinding? = null
    @JvmField
    var popupWindow: PopupWindow? = null
    /**
     * Both dialogs are created in onViewCreated; onDestroyView checks isInitialized before
     * dismissing, so it still works if they were never built.
     */
    private lateinit var likeFailedAlertDialog: AlertDialog
    private lateinit var somethingWrongAlertDialog: AlertDialog

    /**
     * The hint steps in the order they are shown: the scroll hint, then the like-button hint, then
     * the blue heart followed by the get-ready animation.
     */
    enum class PhraseAnimationState {
        SCROLL_CARD,
        CLICK_LIKE_BUTTON,
        SHOW_READY
    }

    /**
     * Koin resolves this from the host activity, so the same instance is shared with the
     * activity's other users and outlives this fragment's view.
     */
    val viewModel: FamilyCompanionViewModel by activityViewModel()

    /**
     * Held by the fragment rather than the view, so one adapter is reused when the view is
     * recreated.
     */
    val adapter = PhraseCarouselAdapter(this)

    /**
     * Changed in onPhraseSaveRequested. InspiringPhraseTouchListener also receives this fragment.
     * Once it reaches SHOW_READY, no code here moves it back.
     */
    var state: PhraseAnimationState = PhraseAnimationState.SCROLL_CARD
    /**
     * Read once at construction. Every locale whose language starts with "zh" gets the traditional
     * Chinese text, and a locale change while the fragment exists is not picked up.
     */
    private val isChinese = Locale.getDefault().language.startsWith("zh")

    /**
     * Used when a later like plays the heart on its own. On end it hides the heart and removes
     * itself, so repeated likes do not stack listeners on the view.
     */
    private val blueHeartEndListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            binding?.let { safeBinding ->
                safeBinding.lavBlueHeartVideo.visibility = View.GONE
                safeBinding.lavBlueHeartVideo.removeAnimatorListener(this)
            }
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Used in the SHOW_READY sequence. When the heart ends it hides the heart, detaches itself and
     * starts the get-ready animation.
     */
    private val blueHeartToReadyListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            binding?.let { safeBinding ->
                safeBinding.lavBlueHeartVideo.visibility = View.GONE
                safeBinding.lavBlueHeartVideo.removeAnimatorListener(this)
                safeBinding.lavGetReadyVideo.visibility = View.VISIBLE
                safeBinding.lavGetReadyVideo.playAnimation()
            }
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Added to the get-ready view in SHOW_READY. It hides that view when it finishes and removes
     * itself so the next SHOW_READY adds exactly one.
     */
    private val getReadyEndListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            binding?.let { safeBinding ->
                safeBinding.lavGetReadyVideo.visibility = View.GONE
                safeBinding.lavGetReadyVideo.removeAnimatorListener(this)
            }
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Every branch sets all four hint views, so the result does not depend on what was visible
     * before. Only SHOW_READY starts playback here; the other states just switch visibility.
     */
    fun updateVideoVisibility(safeBinding: FragmentInspiringPhraseBinding, toState: PhraseAnimationState) {
        when (toState) {
            PhraseAnimationState.SCROLL_CARD -> {
                safeBinding.lavScrollByHandVideo.visibility = View.VISIBLE
                safeBinding.lavClickByHand.visibility = View.GONE
                safeBinding.lavBlueHeartVideo.visibility = View.GONE
                safeBinding.lavGetReadyVideo.visibility = View.GONE
            }

            PhraseAnimationState.CLICK_LIKE_BUTTON -> {
                safeBinding.lavScrollByHandVideo.visibility = View.GONE
                safeBinding.lavClickByHand.visibility = View.VISIBLE
                safeBinding.lavBlueHeartVideo.visibility = View.GONE
                safeBinding.lavGetReadyVideo.visibility = View.GONE
            }

            PhraseAnimationState.SHOW_READY -> {
                safeBinding.lavScrollByHandVideo.visibility = View.GONE
                safeBinding.lavClickByHand.visibility = View.GONE
                safeBinding.lavGetReadyVideo.visibility = View.GONE

                safeBinding.lavBlueHeartVideo.visibility = View.VISIBLE
                // Both listeners are added before playAnimation() starts the heart. The get-ready view
                // stays GONE until blueHeartToReadyListener makes it visible and starts it when
                // the heart ends.
                safeBinding.lavBlueHeartVideo.addAnimatorListener(blueHeartToReadyListener)
                safeBinding.lavGetReadyVideo.addAnimatorListener(getReadyEndListener)
                safeBinding.lavBlueHeartVideo.playAnimation()
            }
        }
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_inspiring_phrase,
            container,
            false
        )
        binding =
            FragmentInspiringPhraseBinding.bind(view)
        return view
    }

    /**
     * The dialogs are dismissed while the view still exists. The binding is cleared before super
     * so that later callbacks see null.
     */
    override fun onDestroyView() {
        // The popup reference is dropped here because its button handlers close over this
        // fragment.
        popupWindow?.dismiss()
        popupWindow = null
        if (::somethingWrongAlertDialog.isInitialized) somethingWrongAlertDialog.dismiss()
        if (::likeFailedAlertDialog.isInitialized) likeFailedAlertDialog.dismiss()
        binding = null
        super.onDestroyView()
    }

    /**
     * Checked on app resume and in onStart; no code here sets it to true, so it stays false unless
     * something else changes it.
     */
    private var needsRefresh = false

    /**
     * Registered on ProcessLifecycleOwner, so ON_RESUME fires when the whole app returns to the
     * foreground, not when this fragment resumes.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME && needsRefresh) {
            viewModel.resetShuffleSeed()
            binding?.let { refreshData(it) }
        }
    }

    /**
     * Registration is paired with removal in onDetach, so the observer lives only while the
     * fragment is attached. It can still fire with no view, and binding?.let covers that case.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // Each attach starts from a fresh shuffle seed before any phrases are loaded.
        viewModel.resetShuffleSeed()
    }

    override fun onDetach() {
        super.onDetach()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    override fun onStart() {
        super.onStart()
        if (needsRefresh) {
            viewModel.resetShuffleSeed()
            binding?.let { refreshData(it) }
        }
    }

    /**
     * The popup layout is inflated with a null root, so its size comes from the WRAP_CONTENT
     * values given to PopupWindow below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val popupView = LayoutInflater.from(requireContext()).inflate(
            R.layout.popup_window_select_family_role,
            null,
            false
        )

        val buttonSelectMom: Button = popupView.findViewById(R.id.button_select_mom)
        // Each role button reloads through refreshFamilyRoleAndPhrases, which also dismisses the
        // popup once the new role has been fetched.
        buttonSelectMom.setOnClickListener {
            binding?.let { refreshFamilyRoleAndPhrases(it, FamilyRole.MOM) }
        }

        val buttonSelectDad: Button = popupView.findViewById(R.id.button_select_dad)
        buttonSelectDad.setOnClickListener {
            binding?.let { refreshFamilyRoleAndPhrases(it, FamilyRole.DAD) }
        }

        val buttonSelectGrandma: Button = popupView.findViewById(R.id.button_select_grandma)
        buttonSelectGrandma.setOnClickListener {
            binding?.let { refreshFamilyRoleAndPhrases(it, FamilyRole.GRANDMA) }
        }

        val buttonSelectGrandpa: Button = popupView.findViewById(R.id.button_select_grandpa)
        buttonSelectGrandpa.setOnClickListener {
            binding?.let { refreshFamilyRoleAndPhrases(it, FamilyRole.GRANDPA) }
        }

        popupWindow = PopupWindow(
            popupView,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Lets the popup receive touches outside its own bounds.
        popupWindow?.isOutsideTouchable = true

        // Shown when the loaded phrase list is empty. Because it cannot be cancelled, OK is the
        // only way out, and it resets the shuffle seed without reloading.
        somethingWrongAlertDialog =
            AlertDialog.Builder(requireContext())
                .apply {
                    setTitle(R.string.familycompanion_inspiring_phrase_error_title)
                    setMessage(R.string.familycompanion_inspiring_phrase_error_message)
                }
                .setPositiveButton(
                    R.string.familycompanion_inspiring_phrase_error_ok
                ) { _, _ -> viewModel.resetShuffleSeed() }
                .setCancelable(false)
                .create()

        // Shown when a like request fails. OK only closes it, and the phrase keeps its old like
        // state in the view model.
        likeFailedAlertDialog =
            AlertDialog.Builder(requireContext())
                .apply {
                    setTitle(R.string.familycompanion_inspiring_phrase_error_title)
                    setMessage(R.string.familycompanion_inspiring_phrase_error_message)
                }
                .setPositiveButton(
                    R.string.familycompanion_inspiring_phrase_error_ok
                ) { _, _ -> }
                .setCancelable(false)
                .create()

        // lifecycleScope runs on Dispatchers.Main.immediate, so this block attaches the layout
        // manager and adapter right away, before refreshData below starts loading.
        binding?.let { safeBinding ->
            getLifecycleScope().launch {
                // The list scrolls horizontally and is not reversed.
                safeBinding.rvInspiringPhrases.layoutManager =
                    LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                safeBinding.rvInspiringPhrases.adapter = adapter
                // The first touch of the list on the first open moves the hint to the like button.
                if (viewModel.isFirstOpen()) {
                    safeBinding.rvInspiringPhrases.setOnTouchListener(InspiringPhraseTouchListener(this@InspiringPhraseFragment, safeBinding))
                }
            }
            // The screen's own buttons: the member list, coming soon, the AI diary and the saved
            // phrases.
            safeBinding.btnFamilyRole.setOnClickListener(ClickDispatcher(this, 0))
            safeBinding.btnComingSoon.setOnClickListener(FamilyRoleDadListener(this, 0))
            safeBinding.btnAiDiary.setOnClickListener(FamilyRoleGrandmaListener(this, 0))
            safeBinding.btnSavedPhrases.setOnClickListener(FamilyRoleGrandpaListener(this, 0))
        }

        // Loads the phrases for the current role as soon as the view exists.
        binding?.let { refreshData(it) }
    }

    /**
     * The overlay stays up from the start of the share until ShareIxvaBexDialog runs the callback.
     * The phrase text is chosen by isChinese.
     */
    override fun onPhraseShareRequested(userPhrase: UserPhrase) {
        getLifecycleScope().launch {
            binding?.let { safeBinding ->
                // Show loading screen
                safeBinding.flProgressing.visibility = View.VISIBLE

                val phraseText =
                    if (isChinese) {
                        userPhrase.inspiringPhrase.phraseTraditionalChinese
                    } else {
                        userPhrase.inspiringPhrase.phraseEnglish
                    }

                ShareIxvaBexDialog(requireContext(), phraseText) {
                    // Hide loading screen
                    safeBinding.flProgressing.visibility = View.GONE

                    // The callback reads the image from
                    // cacheDir/shared_images/shared_phrase_small.png. getUriForFile throws
                    // IllegalArgumentException if that directory is not covered by the provider's
                    // paths, or if the authority string does not match a declared provider.
                    val file = File(requireContext().cacheDir, "/shared_images/shared_phrase_small.png")
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    val fileUri: Uri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.teltavio.lollipop.fileprovider",
                        file
                    )
                    shareIntent.apply {
                        type = "image/*"
                        putExtra(Intent.EXTRA_STREAM, fileUri)
                        // Assigning flags replaces any earlier flags. The read grant lets the
                        // receiving app open the content URI without its own storage access.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    }
                    startActivity(
                        Intent.createChooser(shareIntent, "Share to")
                    )
                }.show()
            }
        }
    }

    /**
     * All hint views are hidden before the request, so a hint left over from an earlier step never
     * stays on screen behind the overlay.
     */
    override fun onPhraseSaveRequested(userPhrase: UserPhrase) {
        getLifecycleScope().launch {
            binding?.let { safeBinding ->
                safeBinding.lavScrollByHandVideo.visibility = View.GONE
                safeBinding.lavClickByHand.visibility = View.GONE
                safeBinding.lavBlueHeartVideo.visibility = View.GONE
                safeBinding.lavGetReadyVideo.visibility = View.GONE

                // Show loading screen
                safeBinding.flProgressing.visibility = View.VISIBLE

                var isLiked = false
                // Epoch seconds, used both for the request and for the stored stamps. For example,
                // 1_700_000_000_123 ms becomes 1_700_000_000.
                val now = System.currentTimeMillis() / 1000
                when (val result = viewModel.toggleLike(
                        userPhrase.savedPhrase,
                        !userPhrase.savedPhrase.isLike,
                        now
                    )) {
                    is ApiResult.Success<*> -> {
                        // On success the new value is stored with the server stamp set and no
                        // pending stamp.
                        isLiked = !userPhrase.savedPhrase.isLike
                        viewModel.syncSavedPhrase(
                            userPhrase.savedPhrase.copy(
                                isLike = !userPhrase.savedPhrase.isLike,
                                serverSavedAtSeconds = now,
                                pendingSavedAtSeconds = null
                            )
                        )
                    }

                    is ApiResult.Error<*> -> {
                        // errorBody().string() consumes the response body, which can be read only
                        // once. A missing body becomes an empty string and goes to the failure
                        // dialog.
                        val errorJson = result.response?.errorBody()?.string() ?: ""
                        if (errorJson.isNotEmpty()) {
                            val error = MoshiParser.parseJson(
                                LikePhraseErrorResponse::class.java,
                                errorJson,
                                true
                            )
                            // Code 101 is not shown to the user. The phrase is stored as not
                            // liked, with the server stamp set and the pending stamp cleared, and
                            // isLiked stays false.
                            if (error.code == 101) {
                                // Store the phrase as not liked, stamped with the current time
                                viewModel.syncSavedPhrase(
                                    userPhrase.savedPhrase.copy(
                                        isLike = false,
                                        serverSavedAtSeconds = now,
                                        pendingSavedAtSeconds = null
                                    )
                                )
                            } else {
                                likeFailedAlertDialog.show()
                            }
                        } else {
                            likeFailedAlertDialog.show()
                        }
                    }

                    is ApiResult.Loading<*> -> {
                        // Loading is handled locally like a success, but only
                        // pendingSavedAtSeconds is stamped; copy keeps the previous
                        // serverSavedAtSeconds.
                        isLiked = !userPhrase.savedPhrase.isLike
                        viewModel.syncSavedPhrase(
                            userPhrase.savedPhrase.copy(
                                isLike = !userPhrase.savedPhrase.isLike,
                                pendingSavedAtSeconds = now
                            )
                        )
                    }
                }

                // Put the stored version of the phrase into the adapter
                val updatedPhrase = viewModel.getUserPhrasesForInspiringPhrase().firstOrNull {
                    it.inspiringPhrase.phraseId == userPhrase.inspiringPhrase.phraseId
                }
                if (updatedPhrase != null) {
                    val oldPhrase = adapter.phrases.firstOrNull {
                        it.inspiringPhrase.phraseId == updatedPhrase.inspiringPhrase.phraseId
                    }
                    if (oldPhrase != null) {
                        val index = adapter.phrases.indexOf(oldPhrase)
                        if (index >= 0) {
                            adapter.phrases[index] = updatedPhrase
                            adapter.notifyItemChanged(index)
                        }
                    }
                }

                // During the first-open hint, the first save moves the hint to SHOW_READY,
                // whatever the request's outcome was. Otherwise the heart plays once, but only
                // when the phrase became liked and the heart is not already running. Unliking
                // plays nothing.
                if ((viewModel.isFirstOpen() && state == PhraseAnimationState.SCROLL_CARD) ||
                    (state == PhraseAnimationState.CLICK_LIKE_BUTTON)
                ) {
                    state = PhraseAnimationState.SHOW_READY
                    updateVideoVisibility(safeBinding, state)
                } else if (isLiked) {
                    safeBinding.lavScrollByHandVideo.visibility = View.GONE
                    safeBinding.lavClickByHand.visibility = View.GONE
                    safeBinding.lavGetReadyVideo.visibility = View.GONE
                    if (!safeBinding.lavBlueHeartVideo.isAnimating) {
                        safeBinding.lavBlueHeartVideo.visibility = View.VISIBLE
                        safeBinding.lavBlueHeartVideo.addAnimatorListener(blueHeartEndListener)
                        safeBinding.lavBlueHeartVideo.playAnimation()
                    }
                }

                // Hide loading screen
                safeBinding.flProgressing.visibility = View.GONE
            }
        }
    }

    /**
     * viewLifecycleOwner throws IllegalStateException when there is no view. Coroutines started
     * here are cancelled when the view is destroyed.
     */
    private fun getLifecycleScope() = viewLifecycleOwner.lifecycleScope

    /**
     * The role, the phrases and the saved phrases are refreshed one after another within the
     * coroutine. The list is read only after all three calls return.
     */
    private fun refreshData(safeBinding: FragmentInspiringPhraseBinding) {
        getLifecycleScope().launch {
            // Show loading screen
            safeBinding.flProgressing.visibility = View.VISIBLE

            viewModel.fetchFamilyRole()
            viewModel.refreshUserInspiringPhrases()
            viewModel.refreshUserSavedPhrases()

            val phrases = viewModel.getUserPhrasesForInspiringPhrase()
            // Hide loading screen
            safeBinding.flProgressing.visibility = View.GONE
            // The scroll target works out as DEFAULT_INDEX plus (REPEAT_COUNT / 2 + 1) copies. For
            // example, with REPEAT_COUNT 10 and 5 phrases, the position is 0 + (5 + 1) × 5 = 30,
            // the first phrase of the seventh copy.
            if (phrases.isNotEmpty()) {
                adapter.setPhrases(
                    phrases
                )

                // Jump to the first phrase of a copy in the middle of the repeated list
                safeBinding.rvInspiringPhrases.scrollToPosition(
                    DEFAULT_INDEX +
                            ((adapter.REPEAT_COUNT / 2) + 1) * adapter.phrases.size
                )

                // The scroll hint appears only on first open while the state is still SCROLL_CARD.
                // Later loads leave the current hint alone.
                if ((viewModel.isFirstOpen() && state == PhraseAnimationState.SCROLL_CARD)) {
                    updateVideoVisibility(safeBinding, PhraseAnimationState.SCROLL_CARD)
                }
            } else {
                // An empty list shows the error dialog and leaves the adapter's previous phrases
                // in place.
                somethingWrongAlertDialog.show()
            }
        }
    }

    /**
     * A null role skips setSelectedFamilyRole and just reloads. Unlike refreshData, this does not
     * refresh inspiring or saved phrases before reading the list, and it leaves the hint state
     * unchanged.
     */
    fun refreshFamilyRoleAndPhrases(safeBinding: FragmentInspiringPhraseBinding, newFamilyRole: FamilyRole?) {
        getLifecycleScope().launch {
            // Show loading screen
            safeBinding.flProgressing.visibility = View.VISIBLE

            newFamilyRole?.let { viewModel.setSelectedFamilyRole(it) }

            viewModel.fetchFamilyRole()
            // The popup stays open until the new role has been fetched, and it is dismissed before
            // the list is read.
            popupWindow?.dismiss()
            viewModel.resetShuffleSeed()

            val phrases =
                viewModel.getUserPhrasesForInspiringPhrase()
            // Hide loading screen
            safeBinding.flProgressing.visibility = View.GONE
            if (phrases.isNotEmpty()) {
                adapter.setPhrases(
                    phrases
                )

                // Jump to the first phrase of a copy in the middle of the repeated list
                safeBinding.rvInspiringPhrases.scrollToPosition(
                    DEFAULT_INDEX +
                            ((adapter.REPEAT_COUNT / 2) + 1) * adapter.phrases.size
                )
            } else {
                somethingWrongAlertDialog.show()
            }
        }
    }

    companion object {
        /**
         * The offset added to the middle-copy scroll target in both loaders.
         */
        const val DEFAULT_INDEX = 0
    }
}
