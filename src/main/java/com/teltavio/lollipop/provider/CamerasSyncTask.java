package com.teltavio.lollipop.provider;

import android.content.Context;

import app.media.BackgroundTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the cameras in the "results" array of a getCameras reply and writes each one to the
 * provider: a camera is updated by uid when a row for it exists and inserted otherwise.
 */
public class CamerasSyncTask extends BackgroundTask<Void, Void, Integer> {
    private final Context context;
    private final JSONObject json;

    public CamerasSyncTask(Context context, JSONObject json, CallbackHolder holder) {
        super(holder);
        this.context = context.getApplicationContext();
        this.json = json;
    }

    /**
     * Runs the sync on the background thread.
     */
    public void executeTask() {
        execute();
    }

    @Override
    public Integer doInBackground(Void... params) {
        ArrayList<LollipopContent.BabyCamera> cameras = new ArrayList<>();
        if (json != null) {
            JSONArray results = json.optJSONArray("results");
            // A malformed element is skipped and the rest are kept.
            for (int i = 0; results != null && i < results.length(); i++) {
                try {
                    LollipopContent.BabyCamera camera = new LollipopContent.BabyCamera();
                    camera.parseJson(results.getJSONObject(i));
                    cameras.add(camera);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        for (LollipopContent.BabyCamera camera : cameras) {
            if (LollipopContent.BabyCamera.findByUid(context, camera.mUid) != null) {
                context.getContentResolver().update(LollipopContent.BabyCamera.sCameraUri,
                        camera.toContentValues(), "uid=?", new String[]{camera.mUid});
            } else {
                context.getContentResolver().insert(LollipopContent.BabyCamera.sCameraUri,
                        camera.toContentValues());
            }
        }
        return cameras.size();
    }
}
