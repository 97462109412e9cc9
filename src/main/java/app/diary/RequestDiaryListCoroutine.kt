package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment

suspend fun DiaryFragment.requestDiaryList() {
    try {
        showProgress()
        val diaryList = getDiaryList()
        // A null or empty list goes to FamilyDiaryListAdapter, any other to DiaryPagerPresenter.
        if (diaryList.isNullOrEmpty()) {
            FamilyDiaryListAdapter(this)
        } else {
            DiaryPagerPresenter(this)
        }.refreshQuota(diaryList)
    } catch (e: Exception) {
        e.message
        // Any exception falls back to the empty-list path with a null list.
        val adapter = FamilyDiaryListAdapter(this)
        adapter.refreshQuota(null)
    }
    hideProgress()
}
