/*
 * Shows the screen for removing the data of the baby tied to the view model's camera, and keeps
 * its picture and title in step with the stored baby. onViewCreated builds two confirmation
 * dialogs and hooks the toolbar, the confirmation input and the remove button to outside handlers,
 * passing them this fragment or the binding. It then collects the baby for the camera while the
 * fragment is at least STARTED, keeps the latest one in the baby field, and loads the picture and
 * a title with part of it tinted. The binding and the dialogs exist only after the view is
 * created, so handlers must not run before onViewCreated.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.melvavex.ViewActionClickListener
import camerasettings.DialogActionListener
import camerasettings.DismissClickListener
import camerasetup.DialogClickHandler
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.bumptech.glide.Glide
import com.teltavio.lollipop.databinding.RemoveBabyInfoBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.diary.ActionClickListener
import app.diary.ConfirmTextWatcher
import app.camera.dialog.UrlCacheKey
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.settings.list.DialogButtonListener
import app.diary.subscription.FamilyCompanionViewModel

class RemoveBabyInfoFragment : Fragment() {
    /**
     * Scoped to the activity, so other fragments of the same activity share this instance and its
     * camera id.
     */
    val viewModel: FamilyCompanionViewModel by activityViewModel()
    /**
     * Non-null only between onCreateView and onDestroyView; every use goes through ?. so late
     * callbacks do nothing.
     */
    var binding: RemoveBabyInfoBinding? = null
    /**
     * Holds the latest non-null baby emitted; stays null until the first emission, and null
     * emissions do not clear it.
     */
    var baby: Baby? = null
    /**
     * Set again on every onViewCreated; reading either dialog before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var hasSubscribedWarningDialog: AlertDialog
    lateinit var deletedWarningDialog: AlertDialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val itemBinding = RemoveBabyInfoBinding.inflate(inflater, container, false)
        binding = itemBinding
        return itemBinding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
    @JvmField
    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.toString()
            Toast.makeText(requireContext(), R.string.remove_baby_failed_msg, Toast.LENGTH_SHORT)
                    .show()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A theme id of 0 passes no override, so the dialog takes its theme from the context.
        hasSubscribedWarningDialog = MaterialAlertDialogBuilder(requireContext(), 0)
                .apply {
                    setTitle(R.string.remove_data)
                    setMessage(R.string.msg_remove_baby_data)
                }
                .setPositiveButton(R.string.proceed, DialogClickHandler(this, 6))
                .setNegativeButton(R.string.cancel, DialogButtonListener.BABY_REMOVAL_DISMISS)
                .create()

        deletedWarningDialog = MaterialAlertDialogBuilder(requireContext(), 0)
                .apply {
                    setTitle(R.string.remove_data)
                    setMessage(R.string.msg_remove_baby_data_confirm)
                }
                .setPositiveButton(R.string.remove, DialogActionListener(this, 12))
                .setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE_A)
                .create()

        // Inside run, this is the binding, so the fragment must be named as
        // this@RemoveBabyInfoFragment.
        binding?.run {
            toolbar.setLeftButtonOnClickListener(ActionClickListener(this@RemoveBabyInfoFragment, 3))

            // Starts disabled on every new view, before the text watcher is attached.
            removeButton.isEnabled = false
            confirmInput.addTextChangedListener(ConfirmTextWatcher(this))

            removeButton.setOnClickListener(ViewActionClickListener(this@RemoveBabyInfoFragment, this, 12))
        }

        // Launched in the view's scope, so collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val babyFlow = viewModel.babyRepository.observeBabyByCamera(viewModel.cameraId)
            val lifecycleFlow =
                    babyFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)

            lifecycleFlow.collect { baby ->
                if (baby != null) {
                    this@RemoveBabyInfoFragment.baby = baby
                    binding?.run {
                        // TextUtils.isEmpty is true for null as well as "", so url!! below cannot
                        // fail and a missing picture loads null, which leaves the placeholder.
                        val url = baby.babyPictureFile?.url
                        Glide.with(this@RemoveBabyInfoFragment)
                                .load(if (TextUtils.isEmpty(url)) null else UrlCacheKey(url!!))
                                .placeholder(R.drawable.baby_sample)
                                .circleCrop()
                                .into(babyPicture)

                        // The baby's name and the highlight text are put into the format string's
                        // placeholders.
                        val title = getString(
                                R.string.remove_baby_data_msg,
                                baby.babyName,
                                getString(R.string.remove_baby_title_highlight_text)
                        )
                        // The highlighted part is located by its English text
                        val startIndex = title.indexOf("REMOVE DATA")

                        titleText.setText(
                                SpannableStringBuilder(title).apply {
                                    // If "REMOVE DATA" starts at index 10, the span tints indices
                                    // 10 to 20, ending at 10 + 11.
                                    setSpan(
                                            ForegroundColorSpan(
                                                    resources.getColor(
                                                            R.color.pinkishGrey,
                                                            null
                                                    )
                                            ),
                                            startIndex,
                                            startIndex + "REMOVE DATA".length,
                                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                    )
                                }
                        )
                    }
                }
            }
        }
    }

    /** Constants that the Java click and dialog handlers of this screen read; none changes anything. */
    companion object {
        const val REQUEST_CODE = 0
        const val DEFAULT_CODE = 0
        const val DEFAULT_VALUE = 0
        const val defaultFlag = 0
    }
}
