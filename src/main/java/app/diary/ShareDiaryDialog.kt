/*
 * Shows a diary entry's photo, title, date and text in a dialog that cannot be cancelled. Once the
 * photo load finishes, whether it succeeds or fails, the dialog saves the screen as an image and
 * closes itself through saveDiaryImage. Glide's listener starts that save in an IO coroutine from
 * CoroutineManager's scope for this dialog, after onCreate has filled the views.
 */
package app.diary

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import app.manager.CoroutineManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.teltavio.lollipop.databinding.ShareDiaryBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import com.bumptech.glide.Glide
import com.teltavio.lollipop.R

open class ShareDiaryDialog(
    context: Context,
    private val imagePath: String,
    private val title: String,
    private val date: Date,
    private val content: String,
    internal var onDismissCallback: () -> Unit
) : Dialog(context, R.style.DialogTheme_Share_ShareDiaryDialog) {

    /**
     * Inflated at construction so onCreate and saveDiaryImage work on the same views.
     */
    internal val binding: ShareDiaryBinding = ShareDiaryBinding.inflate(layoutInflater)

    private val coroutineScope = CoroutineManager.scopeFor(this)

    /**
     * Chinese locales get traditional Chinese month names, and others use the default locale. For
     * example, English gives "Mar 05", which uppercase turns into "MAR 05".
     */
    private val dateFormat =
        when (Locale.getDefault().language) {
            "zh" -> {
                SimpleDateFormat("MMM dd", Locale.TRADITIONAL_CHINESE)
            }

            else -> {
                SimpleDateFormat("MMM dd", Locale.getDefault())
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val composedBinding = binding
        setContentView(composedBinding.root)
        // Neither back nor an outside touch closes it, so it stays open until saveDiaryImage
        // dismisses it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (this is DiaryEntryDialog) {
            // For the DiaryEntryDialog subclass the scroll view is hidden but keeps its layout
            // space.
            composedBinding.scrollView.visibility = View.INVISIBLE
        }
        composedBinding.flProgressing.visibility = View.VISIBLE
        composedBinding.tvTitle.text = title
        composedBinding.tvDate.text =
            dateFormat.format(date).uppercase()
        composedBinding.tvContent.text = content
        // the image is saved whether the photo loaded or not
        Glide.with(context)
            .load(imagePath)
            .placeholder(R.color.share_diary_dialog)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    coroutineScope.launch(Dispatchers.IO) {
                        saveDiaryImage()
                    }
                    // Returning false lets Glide still put the drawable into ivPhoto.
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    coroutineScope.launch(Dispatchers.IO) {
                        saveDiaryImage()
                    }
                    // Returning false lets Glide go on updating the target as usual after the
                    // failure.
                    return false
                }
            })
            .into(composedBinding.ivPhoto)
    }
}
