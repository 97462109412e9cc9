/*
 * Shows the view model's user phrases in a vertical list that snaps one item at a time, opening at
 * the saved phrase whose row id came in the arguments. The fragment is also the adapter's
 * listener. Sharing renders a dialog and then sends a cached PNG through a FileProvider. Clicking
 * a phrase asks for confirmation and then removes it from favorites by toggling its like, syncing
 * the local copy from the API result before reloading the list. The binding exists only between
 * onCreateView and onDestroyView, so callbacks check it for null.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.LikePhraseErrorResponse
import com.teltavio.lollipop.data.UserPhrase
import app.family.adapters.PhraseListAdapter
import apiresult.ApiResult
import com.teltavio.lollipop.databinding.PhraseDetailBinding
import app.util2.argument
import app.util.MiscUtils
import app.json.MoshiParser
import app.diary.CompanionInfoDialog
import app.diary.PhraseDetailBackHandler
import app.diary.subscription.FamilyCompanionViewModel
import java.io.File
import java.util.Date
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import androidx.navigation.fragment.NavHostFragment

class PhraseDetailFragment : Fragment(), PhraseListAdapter.PhraseListListener {
    /**
     * If no phrase matches this id, the list opens at position 0.
     */
    private val savedPhraseDbRowId: String by argument(
        ARG_SAVED_PHRASE_DB_ROW_ID, ""
    )
    /**
     * Cleared in onDestroyView so the fragment holds no views after they are destroyed; later
     * callbacks see null and skip UI work.
     */
    private var binding: PhraseDetailBinding? = null

    private val viewModel: FamilyCompanionViewModel by activityViewModel()
    /**
     * Created with the fragment, not the view, so it survives view recreation and is reattached in
     * refreshPhraseList.
     */
    private val phraseAdapter = PhraseListAdapter(this)
    /**
     * Assigned in onViewCreated; error branches of toggleLike show it, so they must run after
     * that.
     */
    private lateinit var dislikeFailedAlertDialog: AlertDialog

    companion object {
        private const val ARG_SAVED_PHRASE_DB_ROW_ID = "arg_saved_phrase_db_row_id"

        /** The arguments that open this screen at one saved phrase. */
        fun buildArguments(savedPhraseDbRowId: String) = Bundle().apply {
            putString(ARG_SAVED_PHRASE_DB_ROW_ID, savedPhraseDbRowId)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PhraseDetailBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner so the callback is removed with the view; if no dispatcher is
        // found, no back handling is added.
        MiscUtils.findDispatcher(this)?.addCallback(
            viewLifecycleOwner, onBackPressed = PhraseDetailBackHandler(this)
        )
        dislikeFailedAlertDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.dislike_failed_dialog_title)
            .setMessage(R.string.dislike_failed_dialog_message)
            .setPositiveButton(
                R.string.ok
            ) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .create()

        binding?.also {
            // Runs on the view's lifecycle scope, so it is cancelled if the view is destroyed
            // mid-load.
            viewLifecycleOwner.lifecycleScope.launch {
                refreshPhraseList(it)
            }
        }
    }

    private suspend fun refreshPhraseList(binding: PhraseDetailBinding) {
        var currentPosition = 0
        viewModel.getUserPhrasesForSavedPhrase().apply {
            // indexOfFirst returns -1 when nothing matches, and takeIf drops it; for example, a
            // match at the third phrase sets currentPosition to 2.
            indexOfFirst { it.savedPhrase.dbRowId == savedPhraseDbRowId }
                .takeIf { it >= 0 }
                ?.let { currentPosition = it }
        }
        phraseAdapter.submitList(viewModel.getUserPhrasesForSavedPhrase())
        // Makes each scroll settle on a single phrase, which gives a paged feel.
        PagerSnapHelper().attachToRecyclerView(binding.recyclerView)
        binding.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = phraseAdapter
        // Scrolls only after the layout manager and adapter are set, so the position applies to
        // the submitted list.
        binding.recyclerView.scrollToPosition(currentPosition)
    }

    /**
     * Returns a day count from the view model, not formatted text.
     */
    override fun formatDate(date: Date): Int {
        return viewModel.daysSinceBirth(date)
    }

    override fun onShareText(days: String, phrase: String, savedRoleStr: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            binding?.also {
                // The overlay stays up until the dialog's completion callback hides it.
                it.flProgressing.visibility = View.VISIBLE
                CompanionInfoDialog(
                    requireContext(),
                    days,
                    phrase,
                    savedRoleStr
                ) {
                    it.flProgressing.visibility = View.GONE
                    // getUriForFile throws IllegalArgumentException unless the authority and this
                    // path are covered by the app's FileProvider configuration.
                    val pngFile = File(
                        requireContext().cacheDir, "/shared_images/shared_phrase_big.png"
                    )
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    val contentUri = FileProvider.getUriForFile(
                        requireContext(),
                        "com.teltavio.lollipop.fileprovider",
                        pngFile
                    );
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    // Lets the receiving app read the content URI without broader file access.
                    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                    startActivity(
                        Intent.createChooser(shareIntent, "Share to"),
                    )
                }.show()
            }
        }
    }

    override fun onPhraseClicked(phrase: UserPhrase) {
        // A click means removal from favorites, so it is confirmed first; the removal runs in a
        // coroutine because deletePhrase suspends.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.remove_item_from_favorites)
            .setPositiveButton(R.string.ok) { _, _ ->
                viewLifecycleOwner.lifecycleScope.launch { deletePhrase(phrase) }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .create()
            .show()
    }

    private suspend fun toggleLike(phrase: UserPhrase) {
        // Epoch seconds, shared by every sync below so pending and server timestamps agree.
        val currentTime = System.currentTimeMillis() / 1000
        viewModel.toggleLike(
            phrase.savedPhrase,
            !phrase.savedPhrase.isLike,
            currentTime
        ).also { result ->
            when (result) {
                is ApiResult.Loading<*> -> {
                    // Loading records the new like state locally with a pending timestamp, marking
                    // it as not yet confirmed.
                    viewModel.syncSavedPhrase(
                        phrase.savedPhrase.copy(
                            isLike = !phrase.savedPhrase.isLike,
                            pendingSavedAtSeconds = currentTime
                        )
                    )
                }
                is ApiResult.Success<*> -> {
                    // Success stores the same time as the server time and clears the pending
                    // marker.
                    viewModel.syncSavedPhrase(
                        phrase.savedPhrase.copy(
                            isLike = !phrase.savedPhrase.isLike,
                            serverSavedAtSeconds = currentTime,
                            pendingSavedAtSeconds = null
                        )
                    )
                }
                is ApiResult.Error<*> -> {
                    // A missing response or body gives an empty string, which goes straight to the
                    // failure dialog.
                    val errMsg = result.response?.errorBody()?.string() ?: ""
                    if (errMsg.isNotEmpty()) {
                        when (MoshiParser.instance.parseJson(
                            LikePhraseErrorResponse::class.java,
                            errMsg,
                            true
                        ).code) {
                            // Error code 101: store the phrase as unliked
                            101 -> {
                                // isLike is forced to false here whatever state was requested, and
                                // it is recorded as server-confirmed.
                                viewModel.syncSavedPhrase(
                                    phrase.savedPhrase.copy(
                                        isLike = false,
                                        serverSavedAtSeconds = currentTime,
                                        pendingSavedAtSeconds = null
                                    )
                                )
                            }
                            else -> dislikeFailedAlertDialog.show()
                        }
                    } else {
                        dislikeFailedAlertDialog.show()
                    }
                }
            }
        }
    }

    /**
     * Returns at once without a binding; the overlay stays visible for the whole suspending
     * toggleLike call.
     */
    suspend fun deletePhrase(phrase: UserPhrase) {
        val currentBinding = binding ?: return
        currentBinding.flProgressing.visibility = View.VISIBLE
        toggleLike(phrase)
        currentBinding.flProgressing.visibility = View.GONE
        // Reloads after the toggle; an empty list leaves nothing to page through, so the screen
        // navigates up.
        viewLifecycleOwner.lifecycleScope.launch {
            val phraseList = viewModel.getUserPhrasesForSavedPhrase()
            if (phraseList.isEmpty()) {
                NavHostFragment.findNavController(this@PhraseDetailFragment).navigateUp()
            } else {
                phraseAdapter.submitList(phraseList)
            }
        }
    }
}
