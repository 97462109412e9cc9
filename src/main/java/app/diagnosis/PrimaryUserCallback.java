/*
 * Continuation for the remote user fetch started by DetectionTimer: it counts the fetch as one
 * finished step, turns startTime into the elapsed time, and reports pass or fail.
 */
package app.diagnosis;


import com.teltavio.lollipop.data.ParsePrimaryUser;

import app.camera.dialog.AccountVerifyManager;

public class PrimaryUserCallback implements kotlin.coroutines.Continuation<ParsePrimaryUser> {

    public final DetectionTimer owner;

    public PrimaryUserCallback(DetectionTimer onwer) {
        this.owner = onwer;
    }

    @Override
    public kotlin.coroutines.CoroutineContext getContext() {
        return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        AccountVerifyManager.scheduleAclUpdate(3, false);
        DetectionTimer.incrementAttempts(owner);
        // For example, a start of 1000 and a finish at 1800 store 800.
        owner.startTime = System.currentTimeMillis() - owner.startTime;
        // Any result that is not a kotlin.Result.Failure counts as success.
        DetectionTimer.reportResult(owner, !(result instanceof kotlin.Result.Failure));
        // Stops the timeout from counting as a further failed step.
        owner.handler.removeCallbacks(owner.timeoutTask);
    }
}
