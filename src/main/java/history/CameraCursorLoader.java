package history;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.teltavio.lollipop.provider.LollipopContent;

/**
 * Loads the raw sensor rows (column 3 holds the readings) of one camera created since the start
 * of the history window, oldest first. cameraUid may change; the next load reads the new camera.
 */
public class CameraCursorLoader extends CursorLoader {
    public String cameraUid;
    public final long windowStart;

    public CameraCursorLoader(Context context, String cameraUid, long windowStart) {
        super(context);
        this.cameraUid = cameraUid;
        this.windowStart = windowStart;
    }

    @Override
    public Cursor loadInBackground() {
        setUri(LollipopContent.SensorRawData.sRawDataUri);
        setProjection(LollipopContent.SensorRawData.COLUMNS);
        setSelection("camera_uid = ? AND created_time >= ?");
        setSelectionArgs(new String[]{cameraUid, String.valueOf(windowStart)});
        setSortOrder("created_time");
        return super.loadInBackground();
    }
}
