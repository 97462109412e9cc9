/*
 * Fragment-result listener that sets DiaryFragment.pendingRefresh from the result's
 * isCreatingDiary flag, which reads false when the key is absent.
 */
package app.diary

import android.os.Bundle
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment

class CreatingDiaryResultListener(private val fragment: DiaryFragment) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        fragment.pendingRefresh = result.getBoolean("isCreatingDiary")
    }
}
