/*
 * Starts the save-phrase-image coroutine for a CompanionInfoDialog from a global layout callback,
 * so the work begins after views are measured and placed. The listener never removes itself, so
 * each later layout pass of the same tree launches it again.
 */
package app.diary;

import android.view.ViewTreeObserver;

import kotlinx.coroutines.Dispatchers;
import app.util.MiscUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CompanionInfoDialog dialog;

    public LayoutListener(CompanionInfoDialog companionInfoDialog) {
        this.dialog = companionInfoDialog;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        CompanionInfoDialog infoDialog = this.dialog;
        Intrinsics.checkNotNullParameter(infoDialog, "this$0");
        SavePhraseImageCoroutineKt.launchSavePhraseImage(infoDialog);
    }
}
