/*
 * Loads one camera's raw sensor records from the content provider in the background, limited to
 * rows updated at or after a start time and ordered by creation time.
 */
package com.teltavio.lollipop.chart;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.CursorLoader;
import android.util.Log;

import com.teltavio.lollipop.provider.LollipopContent;

public class SensorDataCursorLoader extends CursorLoader {
    private long startTime;
    private String cameraUid;

    @Override
    protected Cursor onLoadInBackground() {
        return loadSensorCursor();
    }

    public SensorDataCursorLoader(Context context, String cameraUid, long startTime) {
        super(context);
        Log.w("SensorDataCursorLoader", "SensorDataCursorLoader()");
        this.cameraUid = cameraUid;
        this.startTime = startTime;
    }

    /**
     * Takes effect on the next load, because the selection arguments are rebuilt each time.
     */
    public void setCameraUid(String cameraUid) {
        Log.w("SensorDataCursorLoader", "setSelectedCameraUid()");
        this.cameraUid = cameraUid;
    }

    protected Cursor loadSensorCursor() {
        Log.w("SensorDataCursorLoader", "onLoadInBackground()");
        setProjection(LollipopContent.SensorRawData.COLUMNS);
        setUri(LollipopContent.SensorRawData.sRawDataUri);
        // startTime is fixed at construction, so only the camera can change between loads.
        setSelection("camera_uid=? AND updated_time>=?");
        setSelectionArgs(new String[] {cameraUid, String.valueOf(startTime)});
        setSortOrder("created_time asc");

        return super.loadInBackground();
    }
}
