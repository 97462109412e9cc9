/*
 * Takes the result of the base class's camera query, gathers the camera uids and sends them to
 * ParseClient.getBabiesByCameras, with the activity as the reply callback.
 */
package app.camera.dialog;

import android.content.Context;

import app.api.ParseClient;
import app.media.BackgroundTask;
import com.teltavio.lollipop.TransparentActivity;
import com.teltavio.lollipop.provider.BabyCameraQueryTask;
import com.teltavio.lollipop.provider.LollipopContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraNameListTask extends BabyCameraQueryTask {
    public final TransparentActivity activity;

    @Override
    public final void onPostExecute(Object result) {
        // A null result sends no request; an empty list still sends one, with no uids.
        if (result != null) {
            List result2 = (List) result;
            ArrayList<String> uids = new ArrayList<>();
            Iterator iter = result2.iterator();
            while (iter.hasNext()) {
                LollipopContent.BabyCamera camera = (LollipopContent.BabyCamera) iter.next();
                uids.add(camera.mUid);
            }

            // The activity serves both as the context for the client and as the receiver of the
            // reply.
            ParseClient.getInstance(activity).getBabiesByCameras(uids, activity);
            return;
        }
    }

    public CameraNameListTask(TransparentActivity activity, Context context, BackgroundTask.CallbackHolder holder) {
        super(context, holder);
        this.activity = activity;
    }
}
