/*
 * Holds one diary thumbnail row and toggles its selected look. FamilyDiaryAdapter creates it,
 * assigns diary on each bind and calls showSelection or hideSelection depending on whether the
 * row's position matches the pager's current index. Both toggles change the frame's visibility and
 * set the same elevation on frame and image, so the two always move together.
 */
package app.family.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.databinding.FamilyDiaryAdapterBinding
import app.diary.ActionClickListener
import app.media.AppUtils
import com.teltavio.lollipop.data.FamilyDiary
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView

class DiaryViewHolder(
    val binding: FamilyDiaryAdapterBinding,
    val listener: FamilyDiaryAdapter.DiaryItemListener,
    val observers: Map<Int, DiaryViewHolder>
) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until the first bind and replaced on every rebind, so it matches the item last bound to
     * this holder.
     */
    var diary: FamilyDiary? = null

    /**
     * Registered once per holder rather than on each bind; the listener receives this holder and
     * the constant 4.
     */
    init {
        (binding.ivDiaryItem as ShapeableImageView).setOnClickListener(ActionClickListener(this, 4))
    }

    fun hideSelection() {
        (binding.selectedOuterFrame as MaterialCardView).run {
            visibility = View.GONE
            cardElevation =
                AppUtils.dpToPx(
                    itemView.context,
                    INITIAL_STATE
                ).toFloat()
        }
        (binding.ivDiaryItem as ShapeableImageView).elevation =
            AppUtils.dpToPx(itemView.context, INITIAL_STATE).toFloat()
    }

    fun showSelection() {
        (binding.selectedOuterFrame as MaterialCardView).run {
            visibility = View.VISIBLE
            cardElevation = AppUtils.dpToPx(
                itemView.context,
                5
            ).toFloat()
        }
        (binding.ivDiaryItem as ShapeableImageView).elevation =
            AppUtils.dpToPx(itemView.context, 5)
                .toFloat()
    }

    companion object {
        /**
         * Used as the dp value for both elevations in the unselected state.
         */
        const val INITIAL_STATE = 0
    }
}
