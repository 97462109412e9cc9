package app.diary

import com.teltavio.lollipop.data.FamilyDiary
import app.diary.DiaryPagerPresenter as DiaryListNotEmpty

/**
 * Callback that saves this diary's image through the fragment's download controller.
 */
class DownloadDiaryAction(private val presenter: DiaryListNotEmpty, private val diary: FamilyDiary) : () -> Unit {
    override fun invoke() {
        presenter.fragment.dialogHelper.saveDiaryImage(diary)
    }
}
