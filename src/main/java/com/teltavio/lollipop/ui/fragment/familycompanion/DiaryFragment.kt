/*
 * Shows the family diary list: it inflates the layout, then wires back-press handling, an
 * image-button listener and three LiveData observers on a camera-scoped view model. It then starts
 * loading the diary list on the view lifecycle and a subscription status request on the view
 * model's own scope. DiaryViewModel is built from the cameraId of the activity-scoped
 * FamilyCompanionViewModel, so both view models share that camera. A pending image Uri kept by
 * DiaryPhotoController is carried across recreation through the saved instance state.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

import app.breathing.ui.FunctionObserver
import app.diary.CreatingDiaryResultListener
import app.diary.DeleteResultCallback
import app.diary.DiaryBackPressCallback
import app.diary.DiaryCreationCallback
import app.diary.DiaryImageSaver
import app.diary.DiaryPagerPresenter
import app.diary.DiaryPhotoController
import app.diary.requestDiaryList
import app.diary.SubscriptionAlertCallback
import app.diary.subscription.DiaryViewModel
import app.diary.subscription.FamilyCompanionViewModel
import app.diary.subscription.RequestSubscriptionStatusCoroutine
import app.repository.FamilyDiaryFetcher
import app.settings.list.DialogButtonListener
import app.veltenia.MultiClickListener
import app.util.MiscUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.activity.addCallback

import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.FamilyDiary
import com.teltavio.lollipop.data.FamilyDiaryResponse
import androidx.fragment.app.setFragmentResultListener

import com.teltavio.lollipop.databinding.DiaryListBinding
import androidx.lifecycle.viewModelScope
import org.koin.core.parameter.parametersOf

class DiaryFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so showProgress and hideProgress
     * silently do nothing while no view exists.
     */
    var binding: DiaryListBinding? = null

    // Scoped to the hosting activity
    val diaryViewModel by activityViewModel<FamilyCompanionViewModel>()

    /**
     * Created lazily on first access, which resolves diaryViewModel first so its cameraId can be
     * passed in; the first access is in onViewCreated.
     */
    val companionViewModel by viewModel<DiaryViewModel> {
        parametersOf(diaryViewModel.cameraId)
    }

    /**
     * Both helpers are assigned in onCreate, so touching them before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callbackHelper: DiaryPhotoController
    lateinit var dialogHelper: DiaryImageSaver

    var pendingRefresh = false
    /**
     * Holds Views, so it is emptied in onDestroyView to keep them from outliving their hierarchy.
     */
    val itemCache = LinkedHashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        callbackHelper = DiaryPhotoController(this)
        // Restores the Uri written by onSaveInstanceState; on a first creation the bundle is null
        // and so is the Uri.
        callbackHelper.pendingImageUri = savedInstanceState?.getParcelable(KEY_PENDING_IMAGE_URI)
        dialogHelper = DiaryImageSaver(this)
        // Results sent under "requestKey" are delivered to CreatingDiaryResultListener, which only
        // receives them while this fragment is at least started.
        setFragmentResultListener("requestKey", CreatingDiaryResultListener(this))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_PENDING_IMAGE_URI, callbackHelper.pendingImageUri)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DiaryListBinding.inflate(inflater, container, /* attachToRoot = */ false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroy() {
        // DiaryPagerPresenter.currentIndex is shared static state, reset here so the next diary
        // screen starts at index 0.
        DiaryPagerPresenter.currentIndex = 0
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
        itemCache.clear()
    }

    fun showProgress() {
        binding?.flProgressing?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding?.flProgressing?.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no dispatcher is found, no back callback is registered; when one is, it is removed
        // automatically with the view lifecycle.
        MiscUtils.findDispatcher(this)?.let { dispatcher ->
            dispatcher.addCallback(viewLifecycleOwner, onBackPressed = DiaryBackPressCallback(this))
        }

        binding?.imageButton?.setOnClickListener(MultiClickListener(this, 11))

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed, so a
        // recreated view does not stack duplicate callbacks.
        companionViewModel.uploadResult.observe(viewLifecycleOwner, FunctionObserver(DiaryCreationCallback(this), 1))
        companionViewModel.saveImageResult.observe(viewLifecycleOwner, FunctionObserver(DeleteResultCallback(this), 1))
        companionViewModel.billingIssueEvent.observe(viewLifecycleOwner, FunctionObserver(SubscriptionAlertCallback(this), 1))

        // The list load is cancelled with the view, while the subscription request on
        // viewModelScope keeps running across view recreation.
        viewLifecycleOwner.lifecycleScope.launch { requestDiaryList() }
        companionViewModel.viewModelScope.launch { RequestSubscriptionStatusCoroutine(companionViewModel)() }
    }

    /**
     * Runs the fetch on the IO dispatcher and returns the response's results on an HTTP success,
     * or null for any other status.
     */
    suspend fun getDiaryList(): List<FamilyDiary>? {
        val viewModel = diaryViewModel
        val response = withContext(Dispatchers.IO) { FamilyDiaryFetcher(viewModel.userPhraseRepository, viewModel.cameraId)() }
        return if (response.isSuccessful) {
            val diaryResponse = response.body() as FamilyDiaryResponse
            diaryResponse.toString()
            diaryResponse.results
        } else {
            // The error body is read and discarded
            response.errorBody()?.string()
            response.code()
            null
        }
    }

    fun showErrorDialog(messageId: Int) {
        // Non-cancelable, so only the OK button, handled by DIARY_DISMISS, closes it;
        // requireContext throws if the fragment is not attached.
        val builder = AlertDialog.Builder(requireContext(), R.style.Theme_MaterialComponents_Dialog_Alert_Dark)
        builder.setMessage(messageId)
        builder.setPositiveButton(R.string.ok, DialogButtonListener.DIARY_DISMISS).setCancelable(false).create().show()
    }

    companion object {
        private const val KEY_PENDING_IMAGE_URI = "key_pending_image_uri"
        const val DEFAULT_CODE = 0
    }
}
