/*
 * Runs content-provider writes off the caller's thread as JobIntentService work: bulk insert,
 * delete and batch apply, each described by an action plus extras. Static helpers build and
 * enqueue the intents, and onHandleWork dispatches on the action. An intent flagged LAST triggers
 * a broadcast carrying the same action and URI, so a receiver can learn the sequence is done.
 * bulkInsert2 splits large value lists in half until each intent's payload is small enough.
 */
package com.teltavio.lollipop.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.teltavio.lollipop.utils.SizeUtils;

import java.io.IOException;
import java.util.ArrayList;

public class DbJobIntentService extends JobIntentService {
    private static final String TAG = DbJobIntentService.class.getSimpleName();
    public static final String BULK_INSERT_ACTION = TAG + ".bulkInsert";
    public static final String DELETE_ACTION = TAG + ".delete";
    public static final String APPLY_BATCH_ACTION = TAG + ".applybatch";

    public static final String CONTENT_VALUES_EXTRA = TAG + ".ContentValues";
    public static final String URI_EXTRA = TAG + ".uri";
    public static final String LAST_EXTRA = TAG + ".LAST";
    public static final String WHERE_EXTRA = TAG + ".where";
    public static final String SELECTION_ARGS_EXTRA = TAG + ".selectionArgs";

    /**
     * Enqueues the intent as work for this service.
     */
    static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs the same job id for every enqueue to a given service, so it is
        // fixed at 1000.
        JobIntentService.enqueueWork(context, DbJobIntentService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }

        // Read once for every action; APPLY_BATCH passes its string form as the authority.
        Uri uri = intent.getParcelableExtra(URI_EXTRA);

        if (BULK_INSERT_ACTION.equals(intent.getAction())) {
            ArrayList<ContentValues> list = intent.getParcelableArrayListExtra(CONTENT_VALUES_EXTRA);
            doBulkInsert(uri, list);
        }

        if (DELETE_ACTION.equals(intent.getAction())) {
            String where = intent.getStringExtra(WHERE_EXTRA);
            String[] selectionArgs = intent.getStringArrayExtra(SELECTION_ARGS_EXTRA);
            doDelete(uri, where, selectionArgs);
        }

        if (APPLY_BATCH_ACTION.equals(intent.getAction())) {
            ArrayList<ContentProviderOperation> inLists = intent.getParcelableArrayListExtra(CONTENT_VALUES_EXTRA);
            doApplyBatch(uri.toString(), inLists);
        }

        // Sent after this intent's write has returned, using the intent's own action as the
        // broadcast action.
        if (intent.getBooleanExtra(LAST_EXTRA, false)) {
            broadcastResult(intent.getAction(), uri);
        }
    }

    public static void bulkInsert2(Context context, Uri uri, ArrayList<ContentValues> list, boolean isLast) {
        Log.d(TAG, "bulkInsert last:" + isLast);
        try {
            // 450L * 1024 = 460800 bytes. Example: 7 oversized values split into list1 with items
            // 0–2 and list2 with items 3–6. Each half is checked again, and only the second keeps
            // isLast, so the done broadcast rides on the final chunk queued.
            if (SizeUtils.getSerializedSize(list) < 450L * 1024) {
                Intent intent = new Intent(context, DbJobIntentService.class);
                intent.setAction(BULK_INSERT_ACTION);
                intent.putExtra(URI_EXTRA, uri);
                intent.putExtra(CONTENT_VALUES_EXTRA, list);
                intent.putExtra(LAST_EXTRA, isLast);

                enqueueWork(context, intent);
            } else {
                ArrayList<ContentValues> list1 = (ArrayList<ContentValues>) list.clone();
                list1.subList(list1.size() / 2, list1.size()).clear();
                ArrayList<ContentValues> list2 = (ArrayList<ContentValues>) list.clone();
                list2.subList(0, list2.size() / 2).clear();
                // The caller's list is emptied once both halves are copied.
                list.clear();
                bulkInsert2(context, uri, list1, false);
                bulkInsert2(context, uri, list2, isLast);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static void enqueueApplyBatch(Context context, Uri uri, ArrayList<ContentProviderOperation> ops) {
        Intent intent = new Intent(context, DbJobIntentService.class);
        intent.setAction(APPLY_BATCH_ACTION);
        intent.putExtra(URI_EXTRA, uri);
        intent.putExtra(CONTENT_VALUES_EXTRA, new ArrayList<>(ops));
        // Always marked last, so each batch produces its own broadcast.
        intent.putExtra(LAST_EXTRA, true);

        enqueueWork(context, intent);
    }

    private void doBulkInsert(Uri uri, ArrayList<ContentValues> list) {
        // ContentResolver.bulkInsert takes an array, so the list is copied into one in order.
        ContentValues[] values = new ContentValues[list.size()];
        for (int i = 0; i < list.size(); i++) {
            values[i] = list.get(i);
        }
        getContentResolver().bulkInsert(uri, values);
    }

    private void doDelete(Uri uri, String whereClause, String[] selectionArgs) {
        getContentResolver().delete(uri, whereClause, selectionArgs);
    }

    private void doApplyBatch(String authority, ArrayList<ContentProviderOperation> ops) {
        try {
            getContentResolver().applyBatch(authority, ops);
        } catch (RemoteException | OperationApplicationException ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void broadcastResult(String action, Uri uri) {
        Intent intent = new Intent(action);
        intent.putExtra(URI_EXTRA, uri);
        intent.putExtra(LAST_EXTRA, true);
        sendBroadcast(intent);
    }
}
