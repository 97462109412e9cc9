/*
 * Maps a loading flag onto the activity's progress dialog: true shows it and false dismisses it.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.purchase.CarePageActivity

class LoadingStateHandler(private val activity: CarePageActivity) : (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            activity.showProgressDialog()
        } else {
            activity.dismissProgressDialog()
        }
    }
}
