/*
 * Runs content-provider writes away from the main thread through one JobIntentService queue.
 * Callers enqueue intents that carry an action, a uri and extras. onHandleWork performs the bulk
 * insert, delete or batch on the content resolver. When the intent carries EXTRA_LAST true, it
 * then broadcasts an intent with the same action, which HistoryFragment's receiver turns into a
 * cursor reload. enqueueBulkInsert splits large lists so that each piece fits in an intent.
 */
package com.teltavio.lollipop.sensorhistory;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import android.os.Parcel;

import java.io.IOException;
import java.util.ArrayList;

public class DbJobIntentService extends JobIntentService {

    /**
     * These action strings also serve as the broadcast actions sent after work flagged last.
     */
    public static final String ACTION_BULK_INSERT = "DbJobIntentService.bulkInsert";
    public static final String ACTION_DELETE = "DbJobIntentService.delete";
    public static final String ACTION_APPLY_BATCH = "DbJobIntentService.applybatch";
    public static final String EXTRA_VALUES = "DbJobIntentService.ContentValues";
    public static final String EXTRA_URI = "DbJobIntentService.uri";
    public static final String EXTRA_LAST = "DbJobIntentService.LAST";
    public static final String EXTRA_WHERE = "DbJobIntentService.where";
    public static final String EXTRA_SELECTION_ARGS = "DbJobIntentService.selectionArgs";

    /**
     * Enqueues values for insertion into uri, halving the list recursively until each piece's
     * parcel size is below 450 KiB; only the final piece keeps the caller's last flag, and the
     * caller's list is emptied whenever it is split.
     */
    public static void enqueueBulkInsert(Context context, Uri uri, ArrayList<ContentValues> values, boolean last) {
        try {
            // Split the batch in halves until it is small enough for an intent extra
            if (serializedSize(values) < 450 * 1024) {
                Intent work = new Intent(context, DbJobIntentService.class);
                work.setAction(ACTION_BULK_INSERT);
                work.putExtra(EXTRA_URI, uri);
                work.putExtra(EXTRA_VALUES, values);
                work.putExtra(EXTRA_LAST, last);
                DbJobIntentService.enqueue(context, work);

            } else {
                // clone is shallow, so both halves share the same ContentValues objects. Example:
                // 1001 items over the limit give a first half of indices 0 to 499 and a second
                // half of 500 to 1000.
                ArrayList<ContentValues> first = (ArrayList<ContentValues>) values.clone();
                first.subList(first.size() / 2, first.size()).clear();
                ArrayList<ContentValues> second = (ArrayList<ContentValues>) values.clone();
                second.subList(0, (second.size() / 2)).clear();
                values.clear();
                enqueueBulkInsert(context, uri, first, false);
                enqueueBulkInsert(context, uri, second, last);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every enqueue uses JOB_ID, because JobIntentService expects one job id per service class.
     */
    public static void enqueue(Context context, Intent intent) {
        ComponentName component = new ComponentName(context, (Class<?>) DbJobIntentService.class);
        enqueueWork(context, component, JOB_ID, intent);
    }

    /** Job id of this service's work queue. */
    public static final int JOB_ID = 1009;

    /** Size of the list once written to a parcel, as an intent extra carries it. */
    private static int serializedSize(ArrayList<ContentValues> values) throws IOException {
        // Parcels come from a pool, so the finally block returns this one even if writing fails.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(values);
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final void onHandleWork(Intent intent) {
        // Work without an action is dropped before any broadcast is sent.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Every action reads the same uri extra, and the completion broadcast echoes it.
        Uri uri = intent.getParcelableExtra(EXTRA_URI);

        if (ACTION_BULK_INSERT.equals(intent.getAction())) {
            ArrayList<ContentValues> list = intent.getParcelableArrayListExtra(EXTRA_VALUES);
            ContentValues[] values = new ContentValues[list.size()];
            for (int i = 0; i < list.size(); i++)
                values[i] = list.get(i);
            getContentResolver().bulkInsert(uri, values);
        }

        if (ACTION_DELETE.equals(intent.getAction())) {
            String where = intent.getStringExtra(EXTRA_WHERE);
            String[] selectionArgs = intent.getStringArrayExtra(EXTRA_SELECTION_ARGS);
            getContentResolver().delete(uri, where, selectionArgs);
        }

        if (ACTION_APPLY_BATCH.equals(intent.getAction())) {
            ArrayList<ContentProviderOperation> list = intent.getParcelableArrayListExtra(EXTRA_VALUES);
            try {
                // The uri's string form is passed as the authority argument; failures are only
                // logged, and the completion broadcast below still goes out.
                getContentResolver().applyBatch(uri.toString(), list);
            } catch (RemoteException | OperationApplicationException e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        // This runs after any of the three actions, so a listener for one action hears only about
        // the piece of its own work that was flagged last.
        boolean last = intent.getBooleanExtra(EXTRA_LAST, false);
        if (last) {
            String action = intent.getAction();
            Intent broadcast = new Intent(action);
            broadcast.putExtra(EXTRA_URI, uri);
            broadcast.putExtra(EXTRA_LAST, true);
            sendBroadcast(broadcast);
        }
    }
}
