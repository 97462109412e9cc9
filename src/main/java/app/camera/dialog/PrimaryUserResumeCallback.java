/*
 * Continuation used by scheduleAclUpdate: when the user fetch finishes, whether it succeeded or
 * failed, it runs handleAclResult with the stored mode on the current manager, but only if one
 * exists and is not destroyed.
 */
package app.camera.dialog;

import com.teltavio.lollipop.data.ParsePrimaryUser;

import java.util.Objects;

public final class PrimaryUserResumeCallback implements kotlin.coroutines.Continuation<ParsePrimaryUser> {
    public final int mode;

    public PrimaryUserResumeCallback(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final kotlin.coroutines.CoroutineContext getContext() {
        return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
        // A failed fetch does not stop the check; handleAclResult then works with whatever current
        // user the manager still holds.
        if (result instanceof kotlin.Result.Failure) {
            Objects.toString(((kotlin.Result.Failure) result).exception);
        } else {
            Objects.toString(result);
        }

        AccountVerifyManager manager = AccountVerifyManager.instance;
        if ((manager != null) && (!manager.destroyed)) {
            manager.handleAclResult(this.mode);
        }
    }
}
