/*
 * After DiaryListState refreshes the quota, and when a binding exists, forces the empty-list
 * layout to show and rewires the create button to call onCreateDiaryClick with an empty list.
 */
package app.diary

import android.view.View
import com.teltavio.lollipop.data.FamilyDiary
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment

/**
 * UI state controller for diary list.
 */
class FamilyDiaryListAdapter(
  fragment: DiaryFragment
) : DiaryListState(fragment) {
  override fun refreshQuota(list: List<FamilyDiary>?) {
    super.refreshQuota(list)
    fragment.binding?.let {
      it.layoutNoValue.visibility = View.VISIBLE
      it.layoutWithValues.visibility = View.GONE
      it.btnCreate.setOnClickListener(null)
      it.btnCreate.setOnClickListener { onCreateDiaryClick(emptyList()) }
    }
  }
}
