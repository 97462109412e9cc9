/*
 * Shows a developer-options dialog with thirteen rows: twelve switches bound to boolean
 * preferences, and one action row that copies the app database and files folder to external
 * storage. onCreateView reads each flag, or its default when the flag was never stored, and builds
 * OptionItem rows from three parallel arrays into the shared items list. OptionsAdapter reads that
 * list, picks a row layout by item type and seeds each switch from the stored text. Each toggle is
 * written back under the key tied to the row's position, and any visible toast is replaced through
 * ToastHolder. When the view is destroyed, ServiceLocator is asked to reload settings.
 */
package app.camera.dialog;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.teltavio.lollipop.R;

import app.media.PermissionHelper;
import app.media.AppUtils;
import app.media.ServiceLocator;
import toast.ToastHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Objects;

public class DeveloperOptionsFragment extends DialogFragment {

    /**
     * Rows shown by OptionsAdapter, in display order. A row's index here is also its adapter
     * position, and getView uses that position to choose which preference key a switch writes.
     */
    public ArrayList<OptionItem> items = new ArrayList<OptionItem>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar and applies the tools-dialog theme. DialogFragment reads this
        // style when it builds its dialog, so it is set in onCreate, before any dialog exists.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme_NoTitle_WidgetToolsFragment);
    }

    /**
     * One list row: title is the label, type selects the row layout in getView (0 for the tappable
     * action row, 2 for a switch row), and value holds the switch state as the text "true" or
     * "false".
     */
    public static final class OptionItem {
        public String title;
        public int type;
        public String value;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.developer_options_fragment_3, container, false);
        // The title, type and value arrays are parallel: index i of each describes row i. The loop
        // below walks titleList.length, so the other two arrays must be at least as long.
        // Reordering rows also means changing getView, which hard-codes these indexes: 3 for the
        // copy action and 0 to 12 for the preference keys.
        String[] titleList = new String[]{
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
                "WebSocket Protocol",
        };
        // Type 0 marks the single action row at index 3; every other row is type 2, a switch.
        int[] typeList = new int[]{2,2,2,0,2,2,2,2,2,2,2,2,2};

        Objects.requireNonNull(ServiceLocator.getInstance());
        // Each flag falls back to a default when its key was never stored. Crash report,
        // analytics, send watch live, MQTT and WebSocket default to true, and the rest default to
        // false. The boolean is turned into text to fit OptionItem.value; for example, an unset
        // crash-report key yields "true".
        String crashReport = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.crash_report_preference") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.crash_report_preference") : true);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String analytics = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.analytics_preference") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.analytics_preference") : true);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String mlToast = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.ml_toast_preference") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.ml_toast_preference") : false);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String pushRecord = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.push_record_with_file") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.push_record_with_file") : false);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String recordWithHeader = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.record_aac_with_header") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.record_aac_with_header") : false);
        // Unlike the other flags, this one is read through ServiceLocator rather than straight
        // from a preference, while the switch at position 6 writes the
        // DeveloperUtils.fake_camera_setup key.
        String fakeCameraSetup = String.valueOf(ServiceLocator.getInstance().isFakeCameraSetup(getActivity()));
        Objects.requireNonNull(ServiceLocator.getInstance());
        String zeroAirQuality = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.zero_air_quality_setup") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.zero_air_quality_setup") : false);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String ffplayDebug = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.ffplay_debug") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.ffplay_debug") : false);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String sendWatchLive = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.send_watch_live") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.send_watch_live") : true);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String pollingLive = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.polling_live") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.polling_live") : false);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String mqtt = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.mqtt") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.mqtt") : true);
        Objects.requireNonNull(ServiceLocator.getInstance());
        String webSocket = String.valueOf(AppUtils.hasPreference(getActivity(), "DeveloperUtils.web_socket") ?
                AppUtils.getBooleanPref(getActivity(), "DeveloperUtils.web_socket") : true);
        // Order must match titleList. The copy row at index 3 carries no value because it has no
        // switch.
        String[] valueList = new String[]{
                crashReport,
                analytics,
                mlToast,
                "",
                pushRecord,
                recordWithHeader,
                fakeCameraSetup,
                zeroAirQuality,
                ffplayDebug,
                sendWatchLive,
                pollingLive,
                mqtt,
                webSocket,
        };

        // Builds one OptionItem per title, combining the three arrays at the same index.
        for (int i = 0; i < titleList.length; i++ ) {
            OptionItem item = new OptionItem();
            item.title = titleList[i];
            item.type = typeList[i];
            item.value = valueList[i];
            items.add(item);
        }

        ListView develop_options_list = view.findViewById(R.id.develop_options_list);
        // OptionsAdapter reads items on each getCount and getView call, and its constructor gets
        // the inflater from getActivity(), so the fragment must be attached when it is built.
        develop_options_list.setAdapter(new OptionsAdapter());

        // close button.
        view.findViewById(R.id.develop_options_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Asks ServiceLocator to reload settings as the dialog view goes away, so the preferences
        // written by the switches can be read back.
        ServiceLocator.getInstance().reloadSettings();
        super.onDestroyView();
    }

    /**
     * Binds items to the ListView: it inflates the layout for each item's type and attaches the
     * click or switch listener that acts on that row's position.
     */
    public final class OptionsAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public OptionsAdapter() {
            // The inflater comes from the hosting activity once per adapter. Rows are later
            // inflated with a null parent, so no list layout params are applied to the row root.
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public final int getCount() {
            // Returns zero rows when items is null, otherwise one row per OptionItem.
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            OptionItem item = items.get(position);

            // A fresh row is inflated on every call and the passed-in view is not reused, so each
            // listener captures only the current position and item.
            View convertView = null;
            switch (item.type) {
                case 0: {
                    convertView = inflater.inflate(R.layout.developer_options_fragment_2, null);
                    // Only position 3, the copy row, gets a click action.
                    if (position == 3) {
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // Copying runs only when the helper returns true for both
                                // external-storage permissions, with 10003 as the request code. A
                                // false result ends the click with nothing copied.
                                if (PermissionHelper.checkOrRequestPermissions(getActivity(), 10003,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                    try {
                                        File sd = Environment.getExternalStorageDirectory();
                                        File data = Environment.getDataDirectory();

                                        // If external storage cannot be written, nothing is copied
                                        // and no message is shown.
                                        if (sd.canWrite()) {
                                            // Both paths are relative to the data directory; for
                                            // example, the database resolves to the data
                                            // directory, then data, the package name, databases
                                            // and the database file.
                                            String currentDBPath = "data/" + getActivity().getPackageName() + "/databases/LollipopProvider.db";
                                            String currentFilePath = "data/" + getActivity().getPackageName() + "/files";
                                            File currentDB = new File(data, currentDBPath);
                                            File backupDB = new File(sd, "lollipop.db");

                                            // When the database file is absent its copy and toast
                                            // are skipped, but the files folder below is still
                                            // copied.
                                            if (currentDB.exists()) {
                                                // The channels close in nested finally blocks, so
                                                // the source closes even when opening or writing the
                                                // destination fails.
                                                FileChannel src = new FileInputStream(currentDB).getChannel();
                                                try {
                                                    // Opening the FileOutputStream truncates any earlier
                                                    // backup with that name. transferFrom then writes
                                                    // src.size() bytes starting at position 0.
                                                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                                                    try {
                                                        dst.transferFrom(src, 0, src.size());
                                                    } finally {
                                                        dst.close();
                                                    }
                                                } finally {
                                                    src.close();
                                                }
                                                // The message gives the backup's full path under
                                                // external storage and appears only after the
                                                // database was copied.
                                                FragmentActivity activity = getActivity();
                                                String message = "copying database to "
                                                        +sd.getPath() + "/lollipop.db";
                                                // replace any toast that is still showing
                                                Toast toast = ToastHolder.toast;
                                                if (toast != null) {
                                                    toast.cancel();
                                                }
                                                (ToastHolder.toast = Toast.makeText(activity, message, Toast.LENGTH_LONG)).show();
                                            }

                                            // Copies the whole files folder tree into a subfolder
                                            // of external storage through copyRecursively,
                                            // creating directories as needed. An IOException there
                                            // jumps to the catch below and is shown in a toast.
                                            copyRecursively(new File(data, currentFilePath), new File(sd, "lollipop/files"));
                                        }
                                    }
                                    catch (Exception e) {
                                        // replace any toast that is still showing
                                        Toast toast = ToastHolder.toast;
                                        if (toast != null) {
                                            toast.cancel();
                                        }
                                        (ToastHolder.toast = Toast.makeText(getActivity(),
                                                "copying failed: " + e.getMessage(), Toast.LENGTH_LONG)).show();
                                    }
                                }
                            }
                        });
                    }
                } break;
                case 1:
                    convertView = inflater.inflate(R.layout.developer_options_fragment_2, null);
                    break;
                case 2: {
                    convertView = inflater.inflate(R.layout.developer_options_fragment, null);
                    SwitchCompat providerSwitch = convertView.findViewById(R.id.parameter_value);
                    // Boolean.parseBoolean is true only for the text "true", ignoring case, so any
                    // other stored text shows the switch off.
                    providerSwitch.setChecked(Boolean.parseBoolean(item.value));
                    // The listener is attached after setChecked, so seeding the initial state
                    // neither writes a preference nor shows a toast.
                    providerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Maps the row position to its preference key, so these cases must
                            // follow the titleList order. Position 3 has no case because it is the
                            // copy row; a position without a case saves nothing but still shows
                            // the toast.
                            switch (position) {
                                case 0:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.crash_report_preference", isChecked);
                                    break;
                                case 1:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.analytics_preference", isChecked);
                                    break;
                                case 2:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.ml_toast_preference", isChecked);
                                    break;
                                case 4:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.push_record_with_file", isChecked);
                                    break;
                                case 5:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.record_aac_with_header", isChecked);
                                    break;
                                case 6:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.fake_camera_setup", isChecked);
                                    break;
                                case 7:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.zero_air_quality_setup", isChecked);
                                    break;
                                case 8:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.ffplay_debug", isChecked);
                                    break;
                                case 9:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.send_watch_live", isChecked);
                                    break;
                                case 10:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.polling_live", isChecked);
                                    break;
                                case 11:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.mqtt", isChecked);
                                    break;
                                case 12:
                                    Objects.requireNonNull(ServiceLocator.getInstance());
                                    AppUtils.saveBoolean(getActivity(), "DeveloperUtils.web_socket", isChecked);
                                    break;
                            }
                            // The restart prompt follows every toggle, whichever key was written.
                            FragmentActivity activity = getActivity();
                            // replace any toast that is still showing
                            Toast toast = ToastHolder.toast;
                            if (toast != null) {
                                toast.cancel();
                            }
                            (ToastHolder.toast = Toast.makeText(activity,
                                    "Develop option changed, please remove lollipop process and reopen it.", Toast.LENGTH_LONG)).show();
                        }
                    });
                } break;
            }

            // Both row layouts are expected to contain a parameter_title TextView, which receives
            // the row label.
            if (convertView != null) {
                ((TextView)convertView.findViewById(R.id.parameter_title)).setText(item.title);
            }

            return convertView;
        }

        /**
         * Copy a file or a folder from src to dest. Create any parent directory needed as
         * requested
         * (ie creates dest and its whole hierarchy of parent).
         * @param src file or directory
         * @param dest file or directory destination
         * @throws IOException as it does not handle anything, just pass transparently the exceptions up
         */
        public final void copyRecursively(File src, File dest) throws IOException {
            if (src.isDirectory()) {
                // An existing dest directory is reused. mkdirs also creates any missing parents,
                // and if it fails the copy stops with an IOException.
                if (!dest.exists() && !dest.mkdirs()) {
                    throw new IOException("Cannot create dir " + dest.getAbsolutePath());
                }
                // Each child is copied under the same name, recursing depth-first; for example,
                // src/a/b.txt lands at dest/a/b.txt.
                String[] list = src.list();
                for (int i = 0; i < list.length; i++) {
                    copyRecursively(new File(src, list[i]), new File(dest, list[i]));
                }
            } else {
                // For a single file only the parent of dest is created; FileOutputStream creates
                // dest, or truncates it if it already exists.
                File parent = dest.getParentFile();
                if (parent!=null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Cannot create dir "+parent.getAbsolutePath());
                }
                InputStream in = new FileInputStream(src);
                try {
                    OutputStream out = new FileOutputStream(dest);
                    try {
                        // Copies in 1024-byte chunks. read returns -1 at end of stream, which ends
                        // the loop.
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        // The streams close in nested finally blocks, so the input closes even
                        // when opening or writing the output throws.
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }
}
