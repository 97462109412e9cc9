/*
 * Builds an explicit intent that opens the uCrop activity on a chosen image, and turns its result
 * into a file path. The crop is fixed to 1:1 with a circular dim layer and a widget color taken
 * from the theme. The output always goes to one file in the app cache, so each crop overwrites the
 * one before. parseResult reads the output Uri back from the result intent and returns its path,
 * or an empty string when the crop did not succeed.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import com.yalantis.ucrop.UCropActivity
import java.io.File
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.teltavio.lollipop.R

class CropImageContract : ActivityResultContract<Uri, String>() {
    override fun createIntent(context: Context, input: Uri): Intent {
        val outputFile = File(context.cacheDir, "LOL_TEMP_IMG")
        val outputUri = Uri.fromFile(outputFile)

        // crop options: themed widget color and a circular mask
        val options = Bundle()
        // Uses the theme attribute when it resolves, and otherwise falls back to the fixed color
        // resource.
        val widgetColor = MaterialColors.getColor(
            context,
            com.teltavio.lollipop.R.attr.cropImageWidgetColor,
            ContextCompat.getColor(context, R.color.crop_image_contract)
        )
        options.putInt("com.yalantis.ucrop.UcropColorControlsWidgetActive", widgetColor)
        options.putBoolean("com.yalantis.ucrop.CircleDimmedLayer", true)

        val intent = Intent()
        val extras = Bundle().apply {
            putParcelable("com.yalantis.ucrop.InputUri", input)
            putParcelable("com.yalantis.ucrop.OutputUri", outputUri)
            putFloat("com.yalantis.ucrop.AspectRatioX", 1.0f)
            putFloat("com.yalantis.ucrop.AspectRatioY", 1.0f)
            putAll(options)
        }

        intent.setClass(context, UCropActivity::class.java)
        intent.putExtras(extras)

        return intent
    }

    override fun parseResult(resultCode: Int, intent: Intent?): String {
        val path: String? = if (intent != null) {
            val output = intent.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri")
            output?.path
        } else {
            null
        }

        // Cancel, a null intent or a missing output Uri all give an empty string, so callers must
        // test for emptiness rather than null.
        return if (intent != null && resultCode == Activity.RESULT_OK && path != null) {
            path
        } else {
            ""
        }
    }

}
