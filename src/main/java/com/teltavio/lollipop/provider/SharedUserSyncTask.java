/*
 * Brings the local shared_user rows into line with a JSON list of shared users. Stored rows are
 * read into a map keyed by uid hash, and rows whose uid is absent from the JSON are deleted at
 * once. Each JSON user then becomes an update or an insert operation. Those operations are not
 * applied here: they are put into an Intent and handed to DbJobIntentService as one batch.
 */
package com.teltavio.lollipop.provider;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.SparseArray;

import app.api.ParseJsonUtils;
import app.media.BackgroundTask;

import com.teltavio.lollipop.sensorhistory.DbJobIntentService;

import java.util.ArrayList;

import org.json.JSONObject;

public class SharedUserSyncTask extends BackgroundTask {

    public ArrayList<ContentProviderOperation> operations;

    /**
     * Keyed by uid.hashCode(). If two stored uids share a hash, only the later one is kept, which
     * is why the lookup below also compares the uid itself.
     */
    public SparseArray<LollipopContent.SharedUser> sharedUsersById = new SparseArray<LollipopContent.SharedUser>();

    public final Context context;
    public final JSONObject json;

    public SharedUserSyncTask(Context context, JSONObject json, CallbackHolder callback) {
        super(callback);
        this.context = context;
        this.json = json;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // load the shared users stored in the local db
        Cursor query = context.getApplicationContext().getContentResolver().query(
                LollipopContent.SharedUser.SHARED_USER_URI, LollipopContent.SharedUser.COLUMNS, null, null, null);
        ArrayList<LollipopContent.SharedUser> dbSharedUsers = new ArrayList<>();
        // query may return null. In that case no local users are loaded, and every JSON user
        // becomes an insert.
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    do {
                        dbSharedUsers.add((LollipopContent.SharedUser) LollipopContent.fromCursor(query,
                                LollipopContent.SharedUser.class));
                    } while (query.moveToNext());
                }
            } finally { query.close(); }
        }
        for (LollipopContent.SharedUser user : dbSharedUsers) {
            // Each stored row must have a non-null uid, since its hashCode is taken.
            sharedUsersById.put(user.uid.hashCode(), user);
        }

        // compose sql query
        ArrayList<LollipopContent.SharedUser> getSharedUsers = new ArrayList<LollipopContent.SharedUser>();
        JSONObject json = this.json;
		ParseJsonUtils.parseSharedUsers(json, getSharedUsers);

        StringBuilder sb = new StringBuilder();
        // Builds a clause such as uid NOT IN ('a','b'), with each uid quoted and any single quote
        // doubled by appendEscapedSQLString. With no parsed users it becomes uid NOT IN (), which
        // SQLite treats as true, so every stored row is deleted.
        sb.append("uid").append(" NOT IN (");
        for (int i = 0; i != getSharedUsers.size(); ++i) {
            LollipopContent.SharedUser user = getSharedUsers.get(i);
            if (i != 0) sb.append(",");
            DatabaseUtils.appendEscapedSQLString(sb, user.uid);
        }
        sb.append(")");
        String whereNotIn = sb.toString();
        // delete the ones that are in local db but not in the given json
        context.getContentResolver().delete(LollipopContent.SharedUser.SHARED_USER_URI, whereNotIn, null);
        
        // generate ContentProviderOperation
        operations = new ArrayList<ContentProviderOperation>();
        for (LollipopContent.SharedUser data : getSharedUsers) {
            ContentProviderOperation.Builder builder = null;
            LollipopContent.SharedUser localUser = sharedUsersById.get(data.uid.hashCode());
            // A hash hit whose uid differs is treated as not stored and falls to the insert
            // branch.
            if (localUser != null && localUser.uid.equals(data.uid)) { // already in db, do update
                builder = ContentProviderOperation.newUpdate(LollipopContent.SharedUser.SHARED_USER_URI);
                builder.withSelection("uid=?", new String[] {data.uid});
            } else { // not in db, do insert
                builder = ContentProviderOperation.newInsert(LollipopContent.SharedUser.SHARED_USER_URI);
            }
            // withYieldAllowed lets the provider yield its transaction between operations in the
            // batch.
            ContentProviderOperation op = builder.withValues(data.toContentValues())
                    .withYieldAllowed(true).build();
            operations.add(op);
        }
        
        Uri parse = Uri.parse(LollipopContent.authority);
        ArrayList<ContentProviderOperation> list = operations;
		Context context = this.context;
		Uri contentUri = parse;
		ArrayList<ContentProviderOperation> operations = list;
		String action = DbJobIntentService.ACTION_APPLY_BATCH;
		Intent work = new Intent(context, DbJobIntentService.class);
		work.setAction(action);
		work.putExtra(DbJobIntentService.EXTRA_URI, contentUri);
		// The operations go in as a new list copy under EXTRA_VALUES, together with the authority
		// URI and EXTRA_LAST set to true.
		work.putExtra(DbJobIntentService.EXTRA_VALUES, new ArrayList<ContentProviderOperation>(
				operations));
		work.putExtra(DbJobIntentService.EXTRA_LAST, true);
        DbJobIntentService.enqueue(context, work);
        
        // Drops the cached rows once the batch is handed off, since the map is a field and would
        // otherwise keep holding them.
        sharedUsersById.clear();
        return null;
    }
}
