package dialog

import android.content.DialogInterface
import com.teltavio.lollipop.widget.LollipopRefreshView

/** Starts the spinner when the progress dialog shows. */
class RefreshViewShowListener(private val refreshView: LollipopRefreshView) : DialogInterface.OnShowListener {
  override fun onShow(dialog: DialogInterface?) {
    refreshView.setRefreshing(true)
  }
}

/** Stops the spinner when the progress dialog goes away. */
class RefreshViewDismissListener(private val refreshView: LollipopRefreshView) : DialogInterface.OnDismissListener {
  override fun onDismiss(dialog: DialogInterface?) {
    refreshView.setRefreshing(false)
  }
}
