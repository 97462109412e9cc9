/*
 * Routes several kinds of Android callbacks (fragment results, activity results, swipe-to-refresh
 * and Play services task continuations) to a specific screen or helper object. One class
 * implements all four listener interfaces and holds an untyped target plus an integer kind.
 * Swipe-refresh and activity-result callbacks choose a branch by kind and cast the target to the
 * type that branch expects. The fragment-result and task callbacks ignore kind and cast the target
 * directly. The creator must pair each kind with a matching target and use the instance only for
 * that callback, or a cast fails with ClassCastException.
 */
package app.dispatch2

import android.app.Activity
import android.os.Bundle

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentResultListener
import androidx.recyclerview.widget.RecyclerView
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
import app.breathing.ui.WidgetBreathing

import app.diary.DiaryPhotoController

import app.cameraview.WidgetFragment
import app.cameraview.AppSettingsActivityClickListener
import app.cameraview.refreshCameraViewModelCoroutine

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import org.json.JSONObject

import java.util.Objects
import androidx.navigation.fragment.NavHostFragment

/**
 * Kind values not listed in a when block fall to its else branch, so an unknown kind is treated as
 * the default target type rather than rejected.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : FragmentResultListener, ActivityResultCallback<Any?>,
    SwipeRefreshLayout.OnRefreshListener,
    Continuation<Any?, Any?> {
    /**
     * Kind 5 wraps the camera view model's coroutine refresh in launchDataLoad on the
     * TimelineFragment. Every other kind casts the target to VideoSummaryListFragment and calls
     * its view model's refresh.
     */
    override fun onRefresh() {
        when (kind) {
            5 -> {
                with(target as TimelineFragment) {
                    viewModel.launchDataLoad { viewModel.refreshCameraViewModelCoroutine() }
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
     * Here the target must be a function taking the request key and bundle, which are passed
     * through unchanged.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        (target as (String, Bundle) -> Unit).invoke(requestKey, result)
    }

    /**
     * Each branch casts value to the type its launcher produces: a permission map for kind 2, a
     * Boolean for kinds 3, 7, 8 and 9, an ActivityResult for kind 6, and a String for the default
     * branch.
     */
    override fun onActivityResult(value: Any?) {
        when (kind) {
            2 -> {
                with(target as IntroductionPageFragment) {
                    value as Map<String, Boolean>
                    // Permissions missing from the map count as denied, and one granted permission
                    // is enough; for example a map holding only READ_EXTERNAL_STORAGE=true still
                    // navigates to image selection.
                    val readMediaUserAccept = value.getOrDefault("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", false)
                    val readMediaAccept = value.getOrDefault("android.permission.READ_MEDIA_IMAGES", false)
                    val storageAccept = value.getOrDefault("android.permission.READ_EXTERNAL_STORAGE", false)
                    if (readMediaUserAccept || readMediaAccept || storageAccept) {
                        NavHostFragment.findNavController(this).navigate(R.id.action_introductionPage_to_selectBabyImagesFragment, null, null)
                    } else if (binding != null) {
                        val title = getString(R.string.ai_diary_not_allow_photo_title)
                        val message = getString(R.string.ai_diary_not_allow_photo_message)
                        val clickAccept = PhotoPermissionListener(this)
                        // The dialog that is currently showing is dismissed before the field is
                        // reassigned, so it is not left on screen with no reference to close it.
                        if (alertDialog.isShowing) {
                            alertDialog.dismiss()
                        }
                        // Because the dialog cannot be cancelled, it closes only through the OK
                        // button, which runs PhotoPermissionListener.
                        alertDialog = MaterialAlertDialogBuilder(requireContext(), 0)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveButton(R.string.button_ok) { _, _ -> clickAccept() }
                            .setCancelable(false)
                            .create()
                        alertDialog.show()
                    }
                }
            }

            3 -> {
                with(target as BabyInfoActivity) {
                    value as Boolean
                    // A grant launches photoLauncher with photoUri. The launch is skipped when
                    // photoUri is null, and a denial does nothing.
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
                    // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves
                    // the widget untouched.
                    if (value.resultCode == Activity.RESULT_OK) {
                        val position = findWidgetPosition(9)
                        // Both branches use a result of -1 from findWidgetPosition to mean the
                        // widget is absent, and then skip the update.
                        if (position > -1) {
                            // reportJson is null when the "json" extra is missing. A malformed
                            // string makes the JSONObject constructor throw JSONException, and
                            // nothing here catches it.
                            val reportJson = value.data?.getStringExtra("json")?.run {
                                JSONObject(this)
                            }
                            Objects.toString(reportJson)
                            reportJson?.run {
                                // When "result" is missing, no report is added but the item is
                                // still refreshed. Missing center, state, bpm or timestamp keys
                                // throw from the get calls.
                                optJSONObject("result")?.run {
                                    val center =
                                        this.getJSONArray("center").run {
                                            // Elements are copied in array order, so a center of
                                            // [3, 7] becomes the list [3, 7].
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
                                        widgetAdapter().items[position] as WidgetBreathing
                                    // Reports are appended, so they build up across successive OK
                                    // results until a cancellation clears them.
                                    widget.reports.add(report)
                                }
                                widgetAdapter().notifyItemChanged(position)
                            }
                        }
                    } else if (value.resultCode == Activity.RESULT_CANCELED) {
                        val position = findWidgetPosition(9)
                        if (position > -1) {
                            val widget = widgetAdapter().items[position] as WidgetBreathing
                            widget.reports.clear()
                            widgetAdapter().notifyItemChanged(position)
                        }
                    }
                }
            }

            7 -> {
                with(target as EventListFragment) {
                    value as Boolean
                    // Only a false result shows the snackbar, and nothing is shown if the fragment
                    // has no view.
                    if (!value) {
                        view?.also {
                            Snackbar.make(it, R.string.message_can_not_move_to_zero, Snackbar.LENGTH_LONG)
                                .setAction(getString(R.string.baby_list_refresh_listener_text)) {
                                    // The view is looked up again when the action is clicked, and
                                    // the whole inbox list is rebound rather than a single item.
                                    view?.findViewById<RecyclerView>(R.id.recycler_view_inbox)?.adapter?.notifyDataSetChanged()
                                }
                                .show()
                        }
                    }
                }
            }

            8 -> {
                with(target as MideNixFragment) {
                    value as Boolean
                    // This works like kind 3, but the URI goes to imagePickerLauncher, and a
                    // denial does nothing.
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
                        // A denial shows a snackbar only while the fragment is attached to an
                        // activity. The non-null assertion on binding throws if the fragment's
                        // view has already been released.
                        fragment.activity?.also {
                            val snackbar = Snackbar
                                .make(fragment.binding!!.root, R.string.diary_camera_permission, Snackbar.LENGTH_LONG)
                                .setAction(R.string.baby_list_refresh_listener_text, AppSettingsActivityClickListener(it, 0))
                            snackbar.show()
                        }
                    }
                }
            }

            else -> {
                with(target as EditBabyInfoFragment) {
                    val path = value as String
                    // An empty path is ignored and keeps the previous picturePath. A non-empty
                    // path is stored even when binding is null and the image cannot be shown.
                    if (path.isNotEmpty()) {
                        picturePath = path
                        binding?.also { binding ->
                            Glide.with(this)
                                .load(path)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .dontAnimate()
                                .centerCrop()
                                .into(binding.babyPhoto)
                        }
                    }
                }
            }
        }
    }

    /**
     * The task's outcome is copied into the TaskCompletionSource target. The try variants leave an
     * already completed source unchanged instead of throwing. An unsuccessful task with no
     * exception, such as a cancelled one, leaves the source incomplete. The method always returns
     * null.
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
