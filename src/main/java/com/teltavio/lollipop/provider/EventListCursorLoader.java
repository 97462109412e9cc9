/*
 * Loads event rows for one of three views, chosen by the type given at construction. loadCursor
 * runs on the background thread through onLoadInBackground. It reads the current cameras from
 * BabyCameraManager, resets the filter fields and fills them for the type. buildSelection and
 * buildSelectionArgs then turn those fields into a SQL selection and a matching argument array.
 * These, with the event projection, URI and newest-first order, are set on the CursorLoader before
 * its query runs. Because the filter state lives in fields, both builders must run after the
 * fields are filled and within the same load.
 */
package com.teltavio.lollipop.provider;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.CursorLoader;
import android.text.TextUtils;
import android.util.Log;

import com.teltavio.lollipop.chart.DataHistoryFragment;
import com.teltavio.lollipop.event.EventManager;
import com.teltavio.lollipop.util.BabyCameraManager;
import com.teltavio.lollipop.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class EventListCursorLoader extends CursorLoader {

    /**
     * Camera uids bound to the camera_id clause. The list is cleared or replaced on each load.
     */
    private List<String> cameraIds = new ArrayList<>();

    /**
     * Event type numbers held as strings, each becoming one bit-mask test. The list is set by
     * setNotificationType or, for type 0, from preferences, and it is kept between loads unless
     * one of those replaces it.
     */
    private List<String> notificationTypes = new ArrayList<>();

    /**
     * Lower bound for event_time in epoch milliseconds. A value of 0 adds no time clause.
     */
    private long minEventTime = 0;

    /**
     * Only ever false here, so every built selection begins with the delete_flag clause that later
     * AND clauses join onto.
     */
    private boolean deleted = false;

    private final int type;

    private Context context;

    /**
     * Camera used by types 1 and 2. Type 1 falls back to the first known camera when this is
     * empty.
     */
    private String cameraUid;

    @Override
    protected Object onLoadInBackground() {
        return loadCursor();
    }

    public EventListCursorLoader(Context context, int type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    public EventListCursorLoader(Context context, int type, String cameraUid) {
        super(context);
        this.context = context;
        this.type = type;
        this.cameraUid = cameraUid;
    }

    public void setCameraUid(String cameraUid) {
        // Empty values are ignored, so this setter can replace the uid but never clear it.
        if (!TextUtils.isEmpty(cameraUid) && !cameraUid.equals(this.cameraUid)) {
            this.cameraUid = cameraUid;
        }
    }

    public void setNotificationType(int type) {
        this.notificationTypes.clear();
        // A value of -1 leaves the list empty, so no type clause is built. Any other value makes
        // the list hold just that type.
        if (type != -1) {
            this.notificationTypes.add(String.valueOf(type));
        }
    }

    @Override
    public void forceLoad() {
        onForceLoad();
        Log.w("EventListCursorLoader", "forceLoad");
    }

    @Override
    public boolean cancelLoad() {
        Log.w("EventListCursorLoader", "CancelLoad");
        return onCancelLoad();
    }

    /**
     * Emits one ? per argument, in the same order that buildSelectionArgs adds values: camera ids,
     * then type bits, then the time bound. For example, two cameras, types 1 and 3 and a time
     * bound give delete_flag = 0 AND camera_id IN (makePlaceholders(2)) AND (type_bits & ? > 0 OR
     * type_bits & ? > 0) AND event_time>?.
     */
    private String buildSelection() {
        String selection = "";
        // event is not deleted yet
        if (!deleted) {
            selection += "delete_flag = " + (deleted ? "1" : "0");
        }

        if (cameraIds.size() > 0) {
            selection += " AND ";
            if (cameraIds.size() == 1) {
                selection += "camera_id=?";
            } else {
                selection += "camera_id IN (" + BabyCameraManager.makePlaceholders(cameraIds.size()) + ")";
            }
        }

        // notification types as bit masks
        if (notificationTypes.size() > 0) {
            selection += " AND (";
            for (int i = 0; i < notificationTypes.size(); i++) {
                if (i > 0) {
                    selection += " OR ";
                }
                selection += "type_bits & ? > 0";
            }
            selection += ")";
        }

        // time is later than minEventTime
        if (minEventTime > 0) {
            selection += " AND ";
            selection += "event_time>?";
        }

        Log.d("EventListCursorLoader", "generateSelection() = " + selection);

        return selection;
    }

    /**
     * The order of values must match the placeholders from buildSelection. Changing one side alone
     * binds values to the wrong column.
     */
    private String[] buildSelectionArgs() {
        List<String> args = new ArrayList<>();

        for (String cameraId : cameraIds) {
            args.add(cameraId);
        }

        if (notificationTypes.size() > 0) {
            for (String type : notificationTypes) {
                // Type n is bound as the mask 1 << n, so type 3 becomes 8. A non-numeric entry
                // makes Integer.valueOf throw NumberFormatException.
                int typeGetBit = 1 << Integer.valueOf(type);
                args.add(String.valueOf(typeGetBit));
            }
        }

        if (minEventTime > 0) {
            args.add(String.valueOf(minEventTime));
        }

        String[] array = args.toArray(new String[args.size()]);

        String str = "generateSelectionArgs() = ";
        for (String a : array) {
            str += a + ", ";
        }
        Log.d("EventListCursorLoader", str);

        return array;
    }

    protected Cursor loadCursor() {
        Log.d("EventListCursorLoader", "onLoadInBackground");

        BabyCameraManager babyCameraManager = BabyCameraManager.getInstance(context);
        ArrayList<LollipopContent.BabyCamera> cameraList = babyCameraManager.getCameras();

        String selection = null;
        String[] selectionArgs = null;

        // Without a camera list no query runs and the loader delivers null.
        if (cameraList == null) {
            return null;
        }

        // get camera ids
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0 ; i < cameraList.size() ; i++) {
            ids.add(cameraList.get(i).uid);
        }

        // With an empty camera list this block is skipped, so selection and args stay null and the
        // query runs with no filter.
        if (ids.size() > 0) {
            // Reset so the previous load's time bound and camera ids don't carry over.
            // notificationTypes is not reset here.
            minEventTime = 0;
            cameraIds.clear();
            deleted = false;

            // mode 0: feed list, 1: event list, 2: data history

            if (type == 0) {
                // The feed covers every camera the manager returns.
                cameraIds = ids;

                // last 3 days
                Calendar calendar = Calendar.getInstance();
                // Three days before now in local calendar time, as epoch milliseconds.
                calendar.add(Calendar.DATE, -3);
                minEventTime = calendar.getTimeInMillis();

                // notification types from the settings

                String notificationSetting = PreferenceUtils.getString(context, "settings_notification");
                // An empty preference keeps whatever types the list already holds.
                if (!TextUtils.isEmpty(notificationSetting)) {
                    notificationTypes = EventManager.parseNotificationTypes(notificationSetting);
                }

                if (notificationTypes.size() == 0) {
                    // With no types to show, a fixed selection with no arguments is used instead
                    // of the built one.
                    selection = "type_bits = -1";
                } else {
                    selection = buildSelection();
                    selectionArgs = buildSelectionArgs();
                }

            } else if (type == 1) {
                if (TextUtils.isEmpty(cameraUid)) {
                    // The fallback is stored in the field, so later loads keep that camera until
                    // setCameraUid changes it.
                    cameraUid = cameraList.get(0).uid;
                }
                cameraIds.clear();
                cameraIds.add(cameraUid);

                selection = buildSelection();
                selectionArgs = buildSelectionArgs();
            } else if (type == 2) {
                cameraIds.clear();
                cameraIds.add(cameraUid);

                notificationTypes.clear();
                // Data history keeps only type 1, which is bound as mask 2.
                notificationTypes.add(String.valueOf(1));

                String timezoneId = "";
                // Finds the selected camera's timezone, so getEndTimeMillis computes the time
                // bound in that camera's zone.
                for (int i = 0 ; i < cameraList.size() ; i++) {
                    LollipopContent.BabyCamera camera = cameraList.get(i);
                    if (camera.uid.equals(cameraUid)) {
                        timezoneId = camera.timezone;
                    }
                }
                minEventTime = DataHistoryFragment.getEndTimeMillis(TimeZone.getTimeZone(timezoneId));
                selection = buildSelection();
                selectionArgs = buildSelectionArgs();
            }
        }

        String messageLabel = "";
        switch (type) {
            case 0:
                messageLabel = "feed";
                break;

            case 1:
                messageLabel = "event";
                break;

            case 2:
                messageLabel = "data history";
                break;

            default:
                break;
        }

        Log.i("EventListCursorLoader", "Load " + messageLabel + " From DB: ");
        Log.i("EventListCursorLoader", "selection = " + selection + ", args = " + Arrays.toString(selectionArgs));

        // Projection, URI and order are the same for every type; only selection and args differ.
        setProjection(LollipopContent.Event.CONTENT_PROJECTION);
        setUri(LollipopContent.Event.CONTENT_URI);
        setSelection(selection);
        setSelectionArgs(selectionArgs);
        setSortOrder("event_time desc");

        return super.loadInBackground();
    }


}
