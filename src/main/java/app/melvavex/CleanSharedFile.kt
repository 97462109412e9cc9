/*
 * Deletes the shared folder and its contents under the app's internal files directory on the IO
 * dispatcher; the call returns before deletion ends, and a failed deletion is not reported.
 */
package app.melvavex

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

internal fun MelvaVexViewModel.cleanSharedFile(context: Context) {
    viewModelScope.launch(Dispatchers.IO) {
        val dirShared = File("${context.filesDir.path}/shared")
        dirShared.deleteRecursively()
    }
}
