/*
 * Click action that has the fragment's dialog helper save this diary's image.
 */
package app.diary

import com.teltavio.lollipop.data.FamilyDiary

class DownloadDiaryAction(private val presenter: DiaryPagerPresenter, private val diary: FamilyDiary) : () -> Unit {
    override fun invoke() {
        presenter.fragment.dialogHelper.saveDiaryImage(diary)
    }
}
