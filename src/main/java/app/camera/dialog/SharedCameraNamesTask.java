/*
 * Step of the shared-user chain in AccountVerifyManager: reduces the cameras from the base class's
 * query to their uids and requests the babies for those cameras, with the manager as the callback
 * whose onSuccess syncs them.
 */
package app.camera.dialog;

import android.content.Context;

import app.api.ParseClient;
import app.media.BackgroundTask;
import com.teltavio.lollipop.provider.BabyCameraQueryTask;
import com.teltavio.lollipop.provider.LollipopContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SharedCameraNamesTask extends BabyCameraQueryTask {
    public final AccountVerifyManager manager;

    @Override
    public final void onPostExecute(Object result) {
        // A null result stops the chain; an empty list still sends a request.
        if (result != null) {
            List result2 = (List) result;
            ArrayList<String> uids = new ArrayList<>();
            Iterator iter = result2.iterator();
            while (iter.hasNext()) {
                LollipopContent.BabyCamera camera = (LollipopContent.BabyCamera) iter.next();
                uids.add(camera.mUid);
            }

            // The request goes through the manager's application context, and the reply is handled
            // by AccountVerifyManager.onSuccess.
            ParseClient.getInstance(this.manager.appContext).getBabiesByCameras(uids, this.manager);
            return;
        }
    }

    public SharedCameraNamesTask(AccountVerifyManager manager, Context appContext,
                          BackgroundTask.CallbackHolder loaderCallback) {
        super(appContext, loaderCallback);
        this.manager = manager;
    }
}
