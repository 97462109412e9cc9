package app.dispatch2

import android.app.Activity
import android.content.ClipData
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputContentInfo

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.IntroductionPageFragment
import com.teltavio.lollipop.babyalbum.IntroductionPageFragment.PhotoPermissionListener
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.cameraview.TimelineFragment
import com.teltavio.lollipop.inbox.EventListFragment
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.snackbar.Snackbar

import app.breathing.ui.BreathingReport
import app.breathing.ui.BreathingWidget

import app.diary.ActivityClickDispatcher
import app.diary.DiaryPhotoController

import app.cameraview.WidgetFragment
import app.cameraview.CameraViewModelRefreshCoroutine

import app.dialogs.DialogClickDispatcher
import app.encoding.PayloadEncodingException
import app.eventproxy.EventListenerProxy
import app.events.DisabledEventListenerHolder
import app.events.EventListener
import app.events.EventListenerHolder
import app.eventstore.ImageLoaderTarget
import app.logging.TransportLog
import app.material.ThemedDialogBuilder
import app.response.ParsedResponse
import app.response.ResponseParser
import app.settings.list.SettingsAdapter
import app.transport.HttpTransportBackend
import app.view.ContentPayload
import app.view.ViewSupport

import org.json.JSONObject

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.HashSet
import java.util.Objects
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import androidx.navigation.fragment.NavHostFragment

/**
 * Dispatches each callback by kind to a single target. The target's type must match what that kind
 * casts to, or the cast throws ClassCastException.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : PermissionRequestErrorListener, FragmentResultListener, ActivityResultCallback<Any?>,
    SettingsAdapter.RefreshListener,
    SwipeRefreshLayout.OnRefreshListener, ImageLoaderTarget.Function<Any?, Any?>,
    com.google.android.exoplayer2.source.rtsp.b_2.a_2, EventListenerHolder,
    Continuation<Any?, Any?> {
    /**
     * Kind 5 refreshes the timeline, and every other kind is treated as the video summary list.
     */
    override fun onRefresh() {
        when (kind) {
            5 -> {
                with(target as TimelineFragment) {
                    viewModel.launchDataLoad(CameraViewModelRefreshCoroutine(viewModel, null))
                }
            }

            else -> {
                with(target as VideoSummaryListFragment) {
                    viewModel.refresh()
                }
            }
        }
    }

    /**
     * The target must be a function taking the request key and result bundle.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        (target as (String, Bundle) -> Unit).invoke(requestKey, result)
    }

    override fun apply(input: Any?): Any? {
        return when (kind) {
            12 -> {
                with(target as HttpTransportBackend) {
                    val request = input as HttpTransportBackend.Request
                    TransportLog.debug("Making request to: %s", request.url)
                    val connection = request.url.openConnection() as HttpURLConnection
                    // The connect timeout is fixed at 30000 ms (30 s), and the read timeout comes
                    // from the target.
                    connection.connectTimeout = 30000
                    connection.readTimeout = readTimeout
                    connection.doOutput = true
                    // Redirects are not followed, so the 301/302/307 check below sees the redirect
                    // status itself rather than the followed response.
                    connection.instanceFollowRedirects = false
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
                    connection.setRequestProperty("Content-Encoding", "gzip")
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.setRequestProperty("Accept-Encoding", "gzip")
                    val apiKey = request.apiKey
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                    }
                    // ConnectException and UnknownHostException are IOException subclasses, so
                    // their catches must stay above the IOException catch. Failures to reach the
                    // host report 500, while encoding and other write failures report 400.
                    try {
                        // The body is gzip-compressed to match the Content-Encoding header set
                        // above. The inner use closes the GZIP stream first, so its trailer is
                        // written before the connection stream closes.
                        connection.outputStream.use { outputStream ->
                            GZIPOutputStream(outputStream).use { stream ->
                                dataEncoder.encode(request.payload, BufferedWriter(OutputStreamWriter(stream)))
                            }
                        }
                    } catch (e: ConnectException) {
                        TransportLog.error("CctTransportBackend")
                        return HttpTransportBackend.Response(500, null, 0L)
                    } catch (e: UnknownHostException) {
                        TransportLog.error("CctTransportBackend")
                        return HttpTransportBackend.Response(500, null, 0L)
                    } catch (e: PayloadEncodingException) {
                        TransportLog.error("CctTransportBackend")
                        return HttpTransportBackend.Response(400, null, 0L)
                    } catch (e: IOException) {
                        TransportLog.error("CctTransportBackend")
                        return HttpTransportBackend.Response(400, null, 0L)
                    }
                    // Reading the status code completes the request. Any failure here or while
                    // reading the body propagates instead of becoming a Response.
                    val responseCode = connection.responseCode
                    TransportLog.debug("Status Code: %d", responseCode)
                    TransportLog.debugWithTag(
                        "CctTransportBackend", "Content-Type: %s",
                        connection.getHeaderField("Content-Type")
                    )
                    TransportLog.debugWithTag(
                        "CctTransportBackend", "Content-Encoding: %s",
                        connection.getHeaderField("Content-Encoding")
                    )
                    // Redirects hand the new location back to the caller
                    if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                        val location = connection.getHeaderField("Location")
                        return HttpTransportBackend.Response(responseCode, URL(location), 0L)
                    }
                    // Any other non-200 status comes back with no location and a zero wait.
                    if (responseCode != 200) {
                        return HttpTransportBackend.Response(responseCode, null, 0L)
                    }
                    // The body is decompressed only when the server marks it gzip. Otherwise it is
                    // parsed as sent.
                    connection.inputStream.use { inputStream ->
                        val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                        stream.use {
                            val waitMillis =
                                (ResponseParser.parse(BufferedReader(InputStreamReader(it))) as ParsedResponse).waitMillis
                            return HttpTransportBackend.Response(responseCode, null, waitMillis)
                        }
                    }
                }
            }

            13 -> {
                with(target as ImageLoaderTarget) {
                    val db = input as SQLiteDatabase
                    // Clears the dropped-event table, then stamps the metrics upload time in
                    // milliseconds taken from clientTime.
                    db.compileStatement("DELETE FROM log_event_dropped").execute()
                    // Update metrics last upload time
                    db.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + clientTime.getTime())
                        .execute()
                    return null
                }
            }

            else -> {
                // Groups rows by the id in column 0, so rows (7, a, b) and (7, c, d) give 7 mapped
                // to a set of two Metadata. Reading starts at the cursor's current position, and
                // the cursor is not closed here.
                with(target as MutableMap<Long, MutableSet<ImageLoaderTarget.Metadata>>) {
                    val cursor = input as Cursor
                    while (cursor.moveToNext()) {
                        val pid = cursor.getLong(0)
                        var ps = get(pid)
                        if (ps == null) {
                            ps = HashSet()
                            this[pid] = ps
                        }
                        ps.add(ImageLoaderTarget.Metadata(cursor.getString(1), cursor.getString(2)))
                    }
                    return null
                }
            }
        }
    }

    override fun onActivityResult(value: Any?) {
        when (kind) {
            2 -> {
                with(target as IntroductionPageFragment) {
                    value as Map<String, Boolean>
                    // A missing key counts as denied. Any one of the three grants is enough, so
                    // partial media selection also passes.
                    val readMediaUserAccept = value.getOrDefault("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", false)
                    val readMediaAccept = value.getOrDefault("android.permission.READ_MEDIA_IMAGES", false)
                    val storageAccept = value.getOrDefault("android.permission.READ_EXTERNAL_STORAGE", false)
                    if (readMediaUserAccept || readMediaAccept || storageAccept) {
                        NavHostFragment.findNavController(this).navigate(2131361895, null, null)
                    } else if (binding != null) {
                        val title = getString(R.string.ai_diary_not_allow_photo_title)
                        val message = getString(R.string.ai_diary_not_allow_photo_message)
                        val clickAccept = PhotoPermissionListener(this)
                        // Any dialog already showing is dismissed before it is replaced, so two
                        // dialogs never stack.
                        if (alertDialog.isShowing) {
                            alertDialog.dismiss()
                        }
                        // Not cancelable, so the dialog closes only through its button.
                        alertDialog = ThemedDialogBuilder(requireContext(), 0)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(2132017772, DialogClickDispatcher(clickAccept, 0))
                            .setCancelable(false)
                            .create()
                        alertDialog.show()
                    }
                }
            }

            3 -> {
                with(target as BabyInfoActivity) {
                    value as Boolean
                    // The launcher runs only when permission was granted and photoUri is set.
                    if (value) {
                        photoUri?.let {
                            photoLauncher.launch(it)
                        }
                    }
                }
            }

            6 -> {
                with(target as WidgetFragment) {
                    value as ActivityResult
                    if (value.resultCode == Activity.RESULT_OK) {
                        // A position of -1 means no widget of that type is listed, and the result
                        // is dropped.
                        val position = findWidgetPosition(9)
                        if (position > -1) {
                            // JSONObject throws on a malformed extra. Once "result" is present, a
                            // missing center, state, bpm or timestamp throws JSONException.
                            val reportJson = value.data?.getStringExtra("json")?.run {
                                JSONObject(this)
                            }
                            Objects.toString(reportJson)
                            reportJson?.run {
                                optJSONObject("result")?.run {
                                    val center =
                                        this.getJSONArray("center").run {
                                            val center = ArrayList<Int>()
                                            for (j in 0 until length()) {
                                                center.add(getInt(j))
                                            }
                                            return@run center
                                        }
                                    val report = BreathingReport(
                                        this.getString("state"),
                                        this.getInt("bpm"),
                                        center,
                                        this.getLong("timestamp"),
                                    )
                                    val widget =
                                        viewModel.widgets[position] as BreathingWidget
                                    widget.reports.add(report)
                                }
                                // The widget is refreshed even when "result" is absent and no
                                // report was added.
                                viewModel.notifyItemChanged(position)
                            }
                        }
                    } else if (value.resultCode == Activity.RESULT_CANCELED) {
                        val position = findWidgetPosition(9)
                        if (position > -1) {
                            val widget = viewModel.widgets[position] as BreathingWidget
                            widget.reports.clear()
                            viewModel.notifyItemChanged(position)
                        }
                    }
                }
            }

            7 -> {
                with(target as EventListFragment) {
                    value as Boolean
                    // The snackbar needs an attached view. Its action only re-renders the adapter.
                    if (!value) {
                        view?.also {
                            Snackbar.make(it, R.string.message_can_not_move_to_zero, Snackbar.LENGTH_LONG)
                                .setAction(getString(2132017718)) {
                                    combinedEventsAdapter.notifyDataSetChanged()
                                }
                                .show()
                        }
                    }
                }
            }

            8 -> {
                with(target as MideNixFragment) {
                    value as Boolean
                    if (value) {
                        photoUri?.let {
                            imagePickerLauncher.launch(it)
                        }
                    }
                }
            }

            9 -> {
                with(target as DiaryPhotoController) {
                    value as Boolean
                    if (value) {
                        takePhoto()
                    } else {
                        // The denial snackbar appears only while the fragment is attached to an
                        // activity.
                        fragment.activity?.also {
                            val snackbar = Snackbar
                                .make(fragment.binding.root, R.string.diary_camera_permission, Snackbar.LENGTH_LONG)
                                .setAction(2132017718, ActivityClickDispatcher(it, 0))
                            snackbar.show()
                        }
                    }
                }
            }

            else -> {
                with(target as EditBabyInfoFragment) {
                    val path = value as String
                    // An empty path is ignored. The path is stored even when no binding exists to
                    // show the image.
                    if (path.isNotEmpty()) {
                        picturePath = path
                        binding?.also { binding ->
                            Glide.with(this)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontAnimate()
                                .centerCrop()
                                .into(binding.image)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the view consumed the whole payload, because performReceiveContent
     * returns null for no remainder. Returns false if the read-permission request throws.
     */
    fun commitContent(content: CommittedContent, flags: Int, extras: Bundle?): Boolean {
        val view = target as View
        val impl = content.impl as CommittedContent.FrameworkImpl
        // Bit 0 asks for read permission on the content before it is passed on
        val grantRead = flags and 1
        val bundle = if (grantRead != 0) {
            try {
                impl.requestPermission()
            } catch (e: Exception) {
                return false
            }
            val inputContentInfo = impl.unwrap() as InputContentInfo
            (if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }).also {
                it.putParcelable(
                    "androidx.core.view.extra.INPUT_CONTENT_INFO",
                    inputContentInfo
                )
            }
        } else {
            extras
        }
        val clip = ClipData(impl.info.description, ClipData.Item(impl.info.contentUri))
        val builder: ContentPayload.Builder
        // API 31 and higher use the platform builder, and older versions use the compat builder.
        if (Build.VERSION.SDK_INT >= 31) {
            builder = ContentPayload.PlatformBuilder(clip, 2)
        } else {
            builder = ContentPayload.CompatBuilder(clip, 2)
        }
        builder.setLinkUri(impl.info.linkUri)
        builder.setExtras(bundle)
        return ViewSupport.performReceiveContent(view, builder.build()) == null
    }

    override fun register(listener: EventListener) {
        // Holding the proxy's lock makes the disabled-holder check and the registration one step
        // for any other code that locks the same proxy.
        with(target as EventListenerProxy) {
            synchronized(target) {
                if (holder is DisabledEventListenerHolder) {
                    pendingListeners.add(listener)
                }
                holder.register(listener)
            }
        }
    }

    /**
     * A cancelled task is unsuccessful with a null exception, so it leaves the source untouched.
     * The trySet calls do nothing if the source is already complete. The continuation always
     * returns null.
     */
    override fun then(task: Task<Any?>): Any? {
        with(target as TaskCompletionSource<Any?>) {
            if (task.isSuccessful) {
                trySetResult(task.result)
            } else if (task.exception != null) {
                trySetException(task.exception!!)
            }
        }
        return null
    }
}
