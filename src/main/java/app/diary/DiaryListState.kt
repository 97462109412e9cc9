/*
 * Fetches the diary quota for a DiaryFragment and uses it to drive the points badge and the
 * create-diary button. refreshQuota loads the quota on the IO dispatcher through requestQuota,
 * stores it in quota and renders it with updateQuotaView. onCreateDiaryClick reads that same field
 * to choose the image source dialog, a limit dialog or the error dialog. Until a fetch succeeds
 * the field is null, so create clicks only show the error dialog.
 */
package app.diary

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.teltavio.lollipop.data.DiaryQuota
import app.repository.DiaryQuotaCoroutine
import com.teltavio.lollipop.data.DiaryQuotaRequest
import com.teltavio.lollipop.data.DiaryQuotaResponse
import com.teltavio.lollipop.data.FamilyDiary
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.navigation.fragment.NavHostFragment
import com.teltavio.lollipop.R

abstract class DiaryListState(
    val fragment: DiaryFragment,
) {
    /**
     * Written only by refreshQuota. It is set to null when the response is unsuccessful, while an
     * exception during the fetch leaves the previous value in place.
     */
    protected var quota: DiaryQuota? = null

    protected suspend fun requestQuota(): DiaryQuota? {
        val request = DiaryQuotaRequest(fragment.diaryViewModel.cameraId, fragment.diaryViewModel.userId)
        // Only the request runs on IO. The function resumes on the caller's dispatcher, so the
        // view updates that follow stay on the main thread.
        val response = withContext(Dispatchers.IO) {
            DiaryQuotaCoroutine(fragment.diaryViewModel.userPhraseRepository.api, request)
        }
        if (!response.isSuccessful) {
            response.errorBody()?.string()
            response.code()
            return null
        }
        // A missing body fails this cast, and the exception reaches refreshQuota's catch, which
        // shows the error dialog.
        val quotaResponse = response.body() as DiaryQuotaResponse
        quotaResponse.toString()
        return quotaResponse.result
    }

    /**
     * A null quota shows "-" and makes the free icon open the error dialog. Otherwise the view
     * shows either the unlimited icon or today's count, and each of these opens the subscription
     * screen.
     */
    protected fun updateQuotaView(quota: DiaryQuota?) {
        val q = quota?.quota
        val binding = fragment.binding ?: return
        if (quota != null) {
            // 9999 marks an unlimited quota
            if (quota.quota == 9999) {
                binding.ivPointsFree.visibility = View.GONE
                binding.tvPoints.visibility = View.GONE
                binding.ivPointsUnlimited.visibility = View.VISIBLE
                binding.ivPointsUnlimited.setOnClickListener(null)
                binding.ivPointsUnlimited.setOnClickListener { navigateToSubscription() }
            } else {
                binding.ivPointsFree.visibility = View.VISIBLE
                binding.tvPoints.visibility = View.VISIBLE
                binding.tvPoints.text = quota.today.toString()
                binding.ivPointsUnlimited.visibility = View.GONE
                binding.ivPointsFree.setOnClickListener(null)
                binding.ivPointsFree.setOnClickListener { navigateToSubscription() }
                binding.tvPoints.setOnClickListener(null)
                binding.tvPoints.setOnClickListener { navigateToSubscription() }
            }
        } else {
            binding.ivPointsFree.visibility = View.VISIBLE
            binding.tvPoints.visibility = View.VISIBLE
            binding.tvPoints.text = "-"
            binding.ivPointsUnlimited.visibility = View.GONE
            binding.ivPointsFree.setOnClickListener(null)
            binding.ivPointsFree.setOnClickListener { showErrorDialog() }
        }
    }

    fun navigateToSubscription() {
        val cameraId = fragment.diaryViewModel.cameraId
        NavHostFragment.findNavController(fragment).navigate(R.id.action_diaryFragment_to_subscriptionFragment, Bundle().apply {
            putString("camera_id", cameraId)
        }, null)
    }

    open fun refreshQuota(diaries: List<FamilyDiary>?) {
        val view = fragment.view
        // viewLifecycleOwner throws when the fragment has no view, so the refresh is skipped
        // instead.
        if (view == null) {
            return
        }
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val fetchedQuota = requestQuota()
                quota = fetchedQuota
                updateQuotaView(fetchedQuota)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                showErrorDialog()
                updateQuotaView(null)
            }
        }
    }

    /**
     * today == 0 is checked before the list size, which also counts null entries. With today = 0
     * and 3 diaries the limit dialog gets type 2; with today = 4 and 15 diaries it gets type 1;
     * with today = 4 and 14 diaries the image source dialog opens. A quota of 9999 skips both
     * limits.
     */
    fun onCreateDiaryClick(diaryList: List<FamilyDiary?>) {
        val quota = quota
        if (quota != null) {
            if (quota.quota != 9999) {
                if (quota.today == 0) {
                    showLimitDialog(2)
                } else if (diaryList.size >= 15) {
                    showLimitDialog(1)
                } else {
                    fragment.callbackHelper.showImageSourceDialog()
                }
            } else {
                fragment.callbackHelper.showImageSourceDialog()
            }
            return
        }
        showErrorDialog()
    }

    fun showErrorDialog() {
        val f = fragment
        // requireContext throws on a detached fragment, so in that case no dialog is shown.
        if (!f.isAdded) {
            return
        }
        val context = f.requireContext()
        val builder = AlertDialog.Builder(context, R.style.DialogTheme_Alert_SnoozeDialogFragment)
        builder.setMessage(R.string.diary_list_state_message)
        builder.setPositiveButton(R.string.button_ok) { dialog, _ -> dialog.dismiss() }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * The type reaches DiaryStatusDialogFragment under "arg_status", and the child fragment
     * manager ties the dialog to this fragment.
     */
    protected fun showLimitDialog(type: Int) {
        DiaryStatusDialogFragment().apply { arguments = bundleOf("arg_status" to type) }.show(
            fragment.getChildFragmentManager(),
            "DiaryDialogFragment",
        )
    }
}
