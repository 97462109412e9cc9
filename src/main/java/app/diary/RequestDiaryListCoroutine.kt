package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import app.diary.DiaryPagerPresenter as DiaryListNotEmpty

suspend fun DiaryFragment.requestDiaryList() {
    try {
        showProgress()
        val diaryList = getDiaryList()
        // A null or empty list goes to FamilyDiaryListAdapter, any other to DiaryListNotEmpty.
        if (diaryList.isNullOrEmpty()) {
            FamilyDiaryListAdapter(this)
        } else {
            DiaryListNotEmpty(this)
        }.refreshQuota(diaryList)
    } catch (e: Exception) {
        e.message
        // Any exception falls back to the empty-list path with a null list.
        val adapter = FamilyDiaryListAdapter(this)
        adapter.refreshQuota(null)
    }
    hideProgress()
}
