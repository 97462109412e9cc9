/*
 * Handles a summary card's download button: a video already on the device is shared straight away,
 * otherwise a download starts in the view model's scope with a callback that shares the resulting
 * path. Before Android Q the storage write permission must already be granted; without it the
 * holder's permission launcher asks for it instead of downloading.
 */
package app.summary.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.cameraview.shareVideoAfterDownloaded
import com.teltavio.lollipop.data.VideoSummary
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope

class DownloadAction(private val item: VideoSummary, private val viewHolder: SummaryViewHolder) : () -> Unit {

    override fun invoke() {
        if (item.isDownloaded()) {
            SummaryViewHolder.shareVideo(viewHolder, item.filePath!!)
        } else {
            val startDownload: () -> Unit = {
                with(viewHolder) {
                    item.run {
                        // The launched job is kept on the view model as downloadJob, so the
                        // running download has a handle outside this one-shot action.
                        viewModel.downloadJob = viewModel.viewModelScope.launch {
                            viewModel.shareVideoAfterDownloaded(this@run, { path: String ->
                                SummaryViewHolder.shareVideo(viewHolder, path)
                            })
                        }
                    }
                }
            }
            // From Q onward the permission check is skipped entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                    ContextCompat.checkSelfPermission(viewHolder.viewModel.app, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload()
            } else {
                viewHolder.permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

}
