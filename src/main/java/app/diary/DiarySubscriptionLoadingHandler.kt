/*
 * Reacts to a loading flag for the subscription page. True makes the cached progress overlay
 * visible, and false hands off to the page's hideProgress.
 */
package app.diary

import android.view.View
import android.widget.FrameLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiarySubscriptionFragment

class DiarySubscriptionLoadingHandler(private val fragment: DiarySubscriptionFragment) : Function1<Boolean, Unit> {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            (fragment.findCachedViewById(R.id.fl_progressing) as FrameLayout).visibility = View.VISIBLE
        } else {
            fragment.hideProgress()
        }
    }
}
