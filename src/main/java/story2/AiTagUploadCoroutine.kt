/*
 * Prepares an AI-tagged album upload while a progress overlay is shown. It reuses the album whose
 * babyObjectId matches babyId or creates one, saves its id as the selected album, registers the
 * images with the upload task manager and, when that returns true, enqueues StoryUploadTaskWorker,
 * then refreshes the preview list from the album's media and enables Next.
 */
package story2

import android.icu.util.TimeZone
import android.view.View
import androidx.work.ExistingWorkPolicy.KEEP
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.manager.StoryUploadTaskManager
import app.manager.initUploadTask
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment
import com.teltavio.lollipop.worker.StoryUploadTaskWorker
import com.teltavio.lollipop.databinding.FragmentAiTagPreviewBinding

suspend fun AiTagPreviewFragment.AiTagUploadCoroutine(binding: FragmentAiTagPreviewBinding) {
    binding.flProgressing.visibility = View.VISIBLE
    val cachedBabyId = if (viewModel.albumRepository.getAlbums().firstOrNull { it.babyObjectId == babyId } != null) {
        viewModel.albumRepository.getAlbums().firstOrNull { it.babyObjectId == babyId }?.objectId.orEmpty()
    } else {
        // The offset is whole hours: rawOffset in ms divided by 3,600,000, so UTC+8 gives 8 and
        // UTC+5:30 truncates to 5.
        viewModel.createAlbum(
            babyId,
            TimeZone.getDefault().rawOffset / 3600000
        )
    }

    // An empty id from either branch shows the error dialog and hides the overlay, leaving Next
    // unchanged.
    if (cachedBabyId.isEmpty()) {
        uploadCommonErrorAlertDialog.show()
        binding.flProgressing.visibility = View.GONE
        return
    }

    this.cachedBabyId = cachedBabyId
    // The upload worker and the album page that follows work on the last opened album.
    LollipopApplication.getInstance(requireContext()).cameraPreferences.saveSelectedAlbumId(cachedBabyId)

    viewModel.uploadTaskManager.initUploadTask(
        cachedBabyId,
        images.map {
            StoryUploadTaskManager.InitData(
                it.displayName,
                it.contentUri,
                it.headIdx,
                it.storyDate,
                it.captureTime
            )
        }
    ).also {
        if (it) {
            val work = OneTimeWorkRequestBuilder<StoryUploadTaskWorker>()
                .addTag("StoryUploadTaskWorker")
                .build()
            // KEEP leaves an already enqueued or running upload worker in place instead of
            // starting a second one.
            WorkManager.getInstance(requireContext())
                .enqueueUniqueWork(
                    "StoryUploadTaskWorker",
                    KEEP,
                    work
                )
        }
    }

    mediaAdapter.submitList(
        buildPreviewMediaList(
            viewModel.getAlbumMedia(cachedBabyId),
            true
        )
    )
    binding.btnNext.isEnabled = true
    binding.flProgressing.visibility = View.GONE
}
