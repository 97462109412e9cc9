/*
 * Turns a JSON payload of babies into LollipopContent.Baby objects and writes them to the local
 * provider. Each element of the results array is parsed on its own, so a bad entry is skipped and
 * the rest are kept. Rows are written only while a user is signed in. A uid that is already stored
 * is updated, with baby_picture_dirty recomputed against the stored picture. A new uid is
 * inserted, and its row id is read back from the returned URI.
 */
package com.teltavio.lollipop.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.manager.ParsePrimaryUserManager;
import app.media.BackgroundTask;
import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BabySyncTask extends BackgroundTask {

    public ParsePrimaryUserManager session;
    public final Context context;
    public final JSONObject json;

    public BabySyncTask(Context context, JSONObject json, CallbackHolder callback) {
        super(callback);
        // Resolved from Koin at construction; doInBackground checks its current user before
        // writing anything.
        session = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class);
        this.context = context;
        this.json = json;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        ArrayList<LollipopContent.Baby> array = new ArrayList<LollipopContent.Baby>();

        JSONObject json = this.json;
        if (json != null) {
            try {
                // A missing or non-array results key throws here and leaves the list empty, so
                // nothing is written.
                JSONArray results = json.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    try {
                        JSONObject jsonObject = results.getJSONObject(i);
                        LollipopContent.Baby baby = new LollipopContent.Baby();
                        baby.parseJson(jsonObject);
                        array.add(baby);
                    } catch (JSONException e) {
                        json.toString();
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                json.toString();
                e.printStackTrace();
            }
        }

        for (int i = 0; i < array.size(); i++) {
            LollipopContent.Baby data = array.get(i);
            String uid = data.uid;
        }

        // update db
        if (session.getCurrentUser() != null) {
            // Each baby is looked up by uid as it comes. If two entries in one payload share a
            // uid, the first is inserted and the second then updates that same row.
            for (LollipopContent.Baby item : array) {
                ContentValues values;
                boolean hasMatch = LollipopContent.Baby.findByUid(context, item.uid) != null;
                if (hasMatch) {
                    // values starts from the parsed item, and the branches below only add the
                    // dirty flag. A null picture in values counts as empty when the stored one is
                    // empty, which gives flag 0. A stored picture such as a.jpg is not equal to
                    // null, which gives flag 1.
                    values = item.toContentValues();
                    String uid =  item.uid;
                    LollipopContent.Baby existingBaby = LollipopContent.Baby.findByUid(context, uid);
                    // existing picture url is empty, dirty only when the new picture url is non-empty
                    if (TextUtils.isEmpty(existingBaby.picture)) {
                        if (TextUtils.isEmpty(values.getAsString("baby_picture")))
                            values.put("baby_picture_dirty", 0);
                        else
                            values.put("baby_picture_dirty", 1);
                    }
                    // new and old picture url does not match, update dirty flag with 1
                    else if (!existingBaby.picture.equals(values.getAsString("baby_picture")))
                        values.put("baby_picture_dirty", 1);
                    // new picture url is not empty and matches old for sure, dirty flag = 0
                    else
                        values.put("baby_picture_dirty", 0);
                    
                    // uid is unique in the baby table, so this selection matches at most one row.
                    context.getContentResolver().update(LollipopContent.Baby.BABY_URI, values, "uid=?", new String[] { uid });
                } else {
                    // A baby that is not in the table must still carry the unsaved row id -1. Any
                    // other value aborts the task with UnsupportedOperationException.
                    if (item.rowId != -1)
                        throw new UnsupportedOperationException();

                    Uri itemUri = context.getContentResolver().insert(item.contentUri, item.toContentValues());
                    // A failed insert returns null and leaves the unsaved row id -1.
                    if (itemUri == null) continue;
                    // The second path segment of the returned URI is parsed as the new row id. The
                    // URI must therefore have at least two segments with a numeric second one, or
                    // get(1) or parseLong throws.
                    String segment = itemUri.getPathSegments().get(1);
                    item.rowId = Long.parseLong(segment);
                }
            }
        }

        // Always null; the stored rows are the task's only output.
        return null;
    }

    // no result is delivered when the task finishes
    @Override
    public final void onPostExecute(Object result) {
    }

}
