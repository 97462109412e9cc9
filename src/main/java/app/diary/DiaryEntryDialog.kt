/*
 * A ShareDiaryDialog subtype that passes every constructor argument to it unchanged and adds no
 * behavior.
 */
package app.diary

import android.content.Context
import java.util.Date

class DiaryEntryDialog(
    context: Context,
    imageUrl: String,
    title: String,
    date: Date,
    content: String,
    onCloseAction: () -> Unit
) : ShareDiaryDialog(context, imageUrl, title, date, content, onCloseAction)
