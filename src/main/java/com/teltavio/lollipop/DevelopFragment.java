/*
 * Developer settings screen. loadItems turns three parallel arrays (titles, row type codes,
 * current values read from the DevelopOptions singleton) into Item objects, and ItemAdapter shows
 * them in a ListView. Switch rows write the new state back to DevelopOptions, chosen by list
 * position. Text rows act only at position 0 (sign in as another Parse user by session token) and
 * position 4 (copy app data to external storage), so the array order in loadItems must match the
 * position cases in getView.
 */
package com.teltavio.lollipop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavio.lollipop.communication.websocket.WebSocketManager;
import com.teltavio.lollipop.util.DevelopOptions;
import com.teltavio.lollipop.utils.DialogUtils;
import com.teltavio.lollipop.utils.PermissionUtil;
import com.teltavio.lollipop.utils.PreferenceUtils;
import toast.ToastHolder;
import com.teltavio.lollipop.login.StartPageActivity;
import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.widget.ConfirmDialog;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DevelopFragment extends ActionBarBaseFragment  {

    private static final String TAG = "DevelopFragment";
    private ActionBarHelper actionBar;
    /**
     * Filled by loadItems and read by the adapter; an index in this list is the row position that
     * getView's cases test.
     */
    private ArrayList<Item> items = new ArrayList();
    private ListView listView;

    public DevelopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        View v = inflater.inflate(R.layout.fragment_develop, container, false);
        // The activity behind getActionBar is set in onAttach, which runs before onCreateView.
        actionBar = getActionBar();
        actionBar.setHomeAsUp(false);
        actionBar.setTitle("Develop Tools");
        // Items are loaded before the adapter is attached, so getCount sees the full list on the
        // first layout.
        loadItems();
        listView = (ListView) v.findViewById(R.id.develop_listview);
        listView.setAdapter(new ItemAdapter());
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG,"onDestroyView");
        // Releases the DevelopOptions singleton with the view; the next onCreateView reads values
        // through getInstance again.
        DevelopOptions.getInstance().release();
        super.onDestroyView();
    }

    /**
     * Builds one Item per title. s1, type and value must have the same length and order, because
     * the loop walks s1 and indexes the other two with one counter. For example, i = 1 yields
     * title "Crash report", type 2, and value "true" or "false" from isCrashReportEnabled. A
     * shorter type or value array would throw ArrayIndexOutOfBoundsException.
     */
    private void loadItems() {
        String [] s1={"Become other user",
                "Crash report",
                "Analytics",
                "ML show toast",
                "Copy internal files",
                "Record push audio",
                "record audio with header",
                "fake camera setup",
                "zero air quality setup",
                "FFplay debug",
                "Send Watch Live",
                "Polling Live",
                "MQTT Protocol",
                "WebSocket Protocol"};

        // Row type codes: 0 is a text row with a click action only at position 4, 1 is a text row
        // with a click action only at position 0, and 2 is a switch row.
        int [] type={1,2,2,2,0,2,2,2,2,2,2,2,2,2};
        // Switch rows carry the stored flag as "true" or "false", which getView parses back with
        // Boolean.parseBoolean; text rows carry an empty string.
        String [] value={"",
                String.valueOf(DevelopOptions.getInstance().isCrashReportEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isAnalyticsEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isMlShowToastEnabled(getActivity())),
                "",
                String.valueOf(DevelopOptions.getInstance().isRecordPushAudioEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isRecordAudioWithHeaderEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isFakeCameraSetupEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isZeroAirQualitySetupEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isFFplayDebugEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isSendWatchLiveEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isPollingLiveEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isMqttProtocolEnabled(getActivity())),
                String.valueOf(DevelopOptions.getInstance().isWebSocketProtocolEnabled(getActivity()))};

        // Clearing first keeps rows from being added twice when the view is recreated and
        // onCreateView runs loadItems again.
        items.clear();
    int i=0;
        for (String j: s1) {
            Item item = new Item();
            item.title=j;
            item.type=type[i];
            // i is incremented only here, after type[i] was read, so both arrays use the same
            // index for each title.
            item.value=value[i++];
            items.add(item);

        }
    }
    /**
     * Plain row model; value matters only for switch rows and is updated in place when the switch
     * is toggled.
     */
    public static class Item {
        String title;
        int type;
        String value;

    }
    /**
     * Inner (non-static) so it can reach the fragment's getActivity and the items list.
     */
    class  ItemAdapter extends BaseAdapter {

        /**
         * Resolved when the adapter is constructed, so the adapter must be created while the
         * fragment is attached, as onCreateView does.
         */
        private LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @Override
        public int getCount() {
            return items==null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads items directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a fresh layout, so listeners and
            // switch state are bound anew for every row shown.
            View newView=null;
            final Item item=items.get(position);
            // An unknown type code leaves newView null, and the title step below is skipped.
            switch (item.type) {
                case 0:
                    newView = inflater.inflate(R.layout.develop_text_view, null);
                    if (position == 4) {
                        newView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Copying starts only when checkStoragePermission returns true;
                                // otherwise this tap does nothing further.
                                if (PermissionUtil.checkStoragePermission(getActivity(), 10003)) {
                                    copyDataToSdcard();
                                }
                            }
                        });
                    }
                    break;
                case 1:
                    newView = inflater.inflate(R.layout.develop_text_view, null);
                    // Only the first row, "Become other user", gets a click action; any other type
                    // 1 row stays inert text.
                    if (position == 0) {
                        newView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                promptBecomeUser();
                            }
                        });
                    }

                    break;
                case 2:
                    newView = inflater.inflate(R.layout.develop_seitch_view, null);
                    SwitchCompat switchCompat = (SwitchCompat) newView.findViewById(R.id.develop_switch);
                    // The checked state is set before the listener is attached, so restoring the
                    // stored value does not call back into DevelopOptions or show the restart
                    // toast.
                    switchCompat.setChecked(Boolean.parseBoolean(item.value));
                    switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Updating the Item keeps the switch right when the row scrolls away
                            // and getView inflates it again.
                            item.value = String.valueOf(isChecked);
                            // Cases follow the order in loadItems; for example, position 12 is
                            // "MQTT Protocol". Positions 0 and 4 are text rows and never reach
                            // here.
                            switch (position) {
                                case 1:
                                    DevelopOptions.getInstance().setCrashReportEnabled(getActivity(), isChecked);
                                    break;
                                case 2:
                                    DevelopOptions.getInstance().setAnalyticsEnabled(getActivity(), isChecked);
                                    break;
                                case 3:
                                    DevelopOptions.getInstance().setMlShowToastEnabled(getActivity(), isChecked);
                                    break;
                                case 5:
                                    DevelopOptions.getInstance().setRecordPushAudioEnabled(getActivity(), isChecked);
                                    break;
                                case 6:
                                    DevelopOptions.getInstance().setRecordAudioWithHeaderEnabled(getActivity(), isChecked);
                                    break;
                                case 7:
                                    DevelopOptions.getInstance().setFakeCameraSetupEnabled(getActivity(), isChecked);
                                    break;
                                case 8:
                                    DevelopOptions.getInstance().setZeroAirQualitySetupEnabled(getActivity(), isChecked);
                                    break;
                                case 9:
                                    DevelopOptions.getInstance().setFFplayDebugEnabled(getActivity(), isChecked);
                                    break;
                                case 10:
                                    DevelopOptions.getInstance().setSendWatchLiveEnabled(getActivity(), isChecked);
                                    break;
                                case 11:
                                    DevelopOptions.getInstance().setPollingLiveEnabled(getActivity(), isChecked);
                                    break;
                                case 12:
                                    DevelopOptions.getInstance().setMqttProtocolEnabled(getActivity(), isChecked);
                                    break;
                                case 13:
                                    DevelopOptions.getInstance().setWebSocketProtocolEnabled(getActivity(),isChecked);
                                    // Besides storing the flag, the WebSocket option starts or
                                    // stops the manager at once; disconnect is tried only when
                                    // isInitialized reports an existing instance.
                                    if (isChecked) {
                                        WebSocketManager.init(getActivity().getApplicationContext());
                                    } else {
                                        if (WebSocketManager.isInitialized()) {
                                            WebSocketManager.getInstance().disconnect();
                                        }
                                    }
                                    break;
                            }

                            // Shown for every toggle, whichever position changed.
                            ToastHolder.showMessage(getActivity(),"Develop option changed, please remove lollipop process and reopen it.");

                        }
                    });
                    break;
            }
            if (newView != null) {
                // Both row layouts must contain develop_text, or findViewById returns null and
                // setText throws.
                TextView tv = (TextView) newView.findViewById(R.id.develop_text);
                tv.setText(item.title);
            }

            return newView;
        }

        /**
         * Asks for a Parse session token. On OK, it clears the locally stored user data, then has
         * ParseUser.becomeInBackground switch to that token's user while an indeterminate progress
         * dialog covers the screen.
         */
        private void promptBecomeUser() {
            ConfirmDialog.Builder b = DialogUtils.createDialogBuilder(getActivity());
            b.setTitle("Become other user");

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_with_text_and_edit_text, null, false);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText("Please input sessionToken for user");
            final EditText sessionTokenInput = (EditText) view.findViewById(R.id.edit_text);

            b.setView(view);

            b.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String sessionToken = sessionTokenInput.getText().toString();
                    // User data is cleared before the token is checked, so a rejected token leaves
                    // no signed-in user, and the failure path therefore goes to the start page.
                    PreferenceUtils.clearUserData(getActivity());
                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                            "", "Processing", true);
                    ParseUser.becomeInBackground(sessionToken, new LogInCallback() {
                        public void done(ParseUser user, ParseException e) {
                            handleLogin(user, e);
                        }
                        public void handleLogin(ParseUser user, ParseException e) {
                            // Dismissed first, so the progress dialog closes on both outcomes.
                            progressDialog.dismiss();
                            if (e == null) {
                                ToastHolder.showMessage(getActivity(), "Become user " + user.getUsername());

                                // Save account in local storage
                                LollipopContent.Account localAccount = new LollipopContent.Account();
                                localAccount.objectId = user.getObjectId();
                                // The username fills both displayName and username of the stored
                                // Account.
                                localAccount.displayName = localAccount.username = user.getUsername();
                                localAccount.save(getActivity());

                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                intent.putExtra("MainActivity.intent_type", 3);
                                // NEW_TASK together with CLEAR_TASK removes the task's current
                                // activities, so MainActivity restarts as the only one, with
                                // intent_type 3 in its extras.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                ToastHolder.showMessage(getActivity(), "Invalid session token" + e.toString());;
                                // On failure the start page replaces the task, and the host
                                // activity is also finished explicitly.
                                Intent intent = new Intent(getActivity(), StartPageActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });
                }
            });
            b.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            Dialog dialog = b.create();
            // Tapping outside does not dismiss the dialog; only OK or Cancel closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        /**
         * Copies the app database to lollipop.db and the app's files directory to lollipop/files,
         * both under external storage; nothing is copied when external storage is not writable.
         */
        private void copyDataToSdcard() {

            Log.d(TAG,"copy database and training data to sdcard");
            FileChannel src = null;
            FileChannel dst = null;
            File sd = null;
            File data = null;
            try {
                sd = Environment.getExternalStorageDirectory();
                data = Environment.getDataDirectory();
                if (sd.canWrite()) {
                    // Resolved against Environment.getDataDirectory(). With package
                    // com.teltavio.lollipop and data directory /data, this gives
                    // /data/data/com.teltavio.lollipop/databases/LollipopProvider.db.
                    String currentDBPath = "data/" + getActivity().getPackageName() + "/databases/LollipopProvider.db";
                    String backupDBPath = "lollipop.db";
                    String backupPDPath = "lollipop/files";
                    File currentDB = new File(data, currentDBPath);
                    File backupDB = new File(sd, backupDBPath);
                    // When no database exists, the database step and its toast are skipped, but
                    // the files directory is still copied.
                    if (currentDB.exists()) {
                        src = new FileInputStream(currentDB).getChannel();
                        try {
                            dst = new FileOutputStream(backupDB).getChannel();
                            try {
                                // FileOutputStream has already truncated any older lollipop.db,
                                // and transferFrom writes src.size() bytes from offset 0.
                                dst.transferFrom(src, 0, src.size());
                            } finally {
                                // The nested finally blocks close dst before src, and src is
                                // closed even if opening dst fails.
                                dst.close();
                            }
                        } finally {
                            src.close();
                        }
                        // Reached only after both channels closed without an exception.
                        ToastHolder.showMessage(getActivity(), "copying database to " + sd.getPath()+"/"+backupDBPath);
                    }

                    currentDBPath = "data/" + getActivity().getPackageName() + "/files";
                    // Reuses currentDBPath for the files directory. copyRecursively merges into
                    // lollipop/files and overwrites files with the same name.
                    copyRecursively(new File(data,currentDBPath),new File(sd,backupPDPath));

                }
            } catch (Exception e) {

            }

        }
        /**
         * Mirrors source into target: directories are created and walked child by child by name,
         * and files are streamed byte for byte. For example, files/a/b.txt becomes
         * lollipop/files/a/b.txt. A missing source is not a directory, so it reaches the file
         * branch, where FileInputStream throws FileNotFoundException.
         */
        public void copyRecursively(File source, File target)
                throws IOException{
            if(source.isDirectory()){
                // An existing target directory is reused, so copying twice merges into it.
                if(!target.exists() && !target.mkdirs())
                    throw new IOException("Cannot create dir " + target.getAbsolutePath());

                String[] children = source.list();
                for(int i=0; i<children.length; i++) {
                    copyRecursively(
                            new File(source, children[i]),
                            new File(target, children[i]));
                }
            } else {
                // make sure the target's parent directory exists
                File directory = target.getParentFile();
                // Covers a plain file passed at the top level, whose target parent was not made by
                // the directory branch.
                if (directory != null && !directory.exists() && !directory.mkdirs()) {
                    throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                }

                InputStream in = new FileInputStream(source);
                try {
                    // out is opened inside in's try, so in is closed even if the target cannot be
                    // opened.
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the loop; each write is at
                        // most 1024 bytes.
                        while((len = in.read(buf)) > 0){
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }

    }

}
