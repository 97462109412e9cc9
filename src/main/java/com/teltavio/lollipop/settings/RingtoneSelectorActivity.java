/*
 * Lists notification sounds for the user to pick from. The list has a header with three bundled
 * sounds, then a second header with a mute entry, the system default notification sound and each
 * notification sound that RingtoneManager returns. The activity and its adapter share one items
 * list, so entries added in loadRingtones appear once notifyDataSetChanged runs. Tapping a sound
 * entry plays a preview, stores its title and uri under ringtone_name and ringtone_uri, colors it
 * as selected and sets RESULT_OK. The current choice is matched by comparing uri strings with
 * selectedUri.
 */
package com.teltavio.lollipop.settings;

import android.app.Activity;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class RingtoneSelectorActivity extends Activity implements OnItemClickListener {

    private ActionBarHelper actionBar;
    /**
     * Filled once in loadRingtones and shared by reference with the adapter; an index in this list
     * is the row position in the ListView.
     */
    private List<RingtoneItem> items = new ArrayList<RingtoneItem>();
    private RingtoneAdapter adapter;
    private ListView listView;
    private RingtoneManager ringtoneManager;
    private Ringtone ringtone;
    /**
     * Uri string of the highlighted entry; getView compares it with each item's uri using equals.
     */
    private String selectedUri = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_selector);

        listView = (ListView) findViewById(R.id.ringtone_list);

        // The adapter is created before the list is filled and before loadSelectedUri runs; this
        // works because it reads items and selectedUri only when rows are drawn.
        adapter = new RingtoneAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadSelectedUri();
        setupActionBar();
        loadRingtones();

        // Leaving without a tap reports RESULT_CANCELED; onItemClick replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a preview that is still playing so the sound does not continue after the screen
        // closes.
        stopPreview();
    }

    private void setupActionBar() {
        View customActionbar = findViewById(R.id.action_bar_layout);
        actionBar = new ActionBarHelper(this, customActionbar);
        actionBar.setTitle(getResources().getString(R.string.settings_notification_ringtone_header));
        actionBar.setLeftActionIcon(R.drawable.btn_back02_bg);

        actionBar.setLeftActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadSelectedUri() {
        String selection = PreferenceUtils.getString(this, "ringtone_uri");

        if (TextUtils.isEmpty(selection)) {
            // Fall back to the system default notification sound if nothing has been selected.
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // With no saved choice, the default entry added in loadRingtones is highlighted,
            // because it uses the same default uri string.
            selection = defaultUri.toString();
        }
        selectedUri = selection;
    }

    private void loadRingtones() {
        ringtoneManager = new RingtoneManager(this);

        // Header: Lollipop ringtone section
        RingtoneItem header = new RingtoneItem(0, "", getString(R.string.settings_notification_lollipop_ringtone_header), false);
        items.add(header);

        RingtoneItem item = new RingtoneItem(1, getString(R.string.ringtone_uri_cheerful_corporate), getString(R.string.ringtone_name_cheerful_corporate), false);
        items.add(item);

        item = new RingtoneItem(1, getString(R.string.ringtone_uri_cute_ukulele), getString(R.string.ringtone_name_cute_ukulele), false);
        items.add(item);

        // Only the last bundled entry has showDivider set, so a divider separates it from the
        // system section.
        item = new RingtoneItem(1, getString(R.string.ringtone_uri_parisian_waltz), getString(R.string.ringtone_name_parisian_waltz), true);
        items.add(item);


        // Header: System ringtone section
        header = new RingtoneItem(0, "", getString(R.string.settings_notification_system_ringtone_header), false);
        items.add(header);

        // Item: Lollipop ringtone mute.
        item = new RingtoneItem(1, getString(R.string.ringtone_uri_mute), getString(R.string.settings_notification_lollipop_ringtone_mute), false);
        items.add(item);


        // Item: System notification ringtone default.  Get default ringtone uri.
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        item = new RingtoneItem(1, defaultUri.toString(), getString(R.string.settings_notification_ringtone_default), false);
        items.add(item);


        // Items: System ringtone list.
        try {
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor mCursor = ringtoneManager.getCursor();
            while (mCursor.moveToNext()) {
                String name = mCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // The uri is looked up by cursor position, so it belongs to the row whose title
                // was just read.
                Uri toneUri = ringtoneManager.getRingtoneUri(mCursor.getPosition());
                item = new RingtoneItem(1, toneUri.toString(), name, false);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("RingtoneSelectorActivity", "Something wrong when getting system ringtone list.");
        }

        adapter.notifyDataSetChanged();
    }

    private void stopPreview() {
        // Only a ringtone that is still playing is stopped and cleared; a finished one stays
        // referenced until the next tap replaces it.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
            ringtone = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        RingtoneItem item = items.get(position);
        // Header rows ignore taps, so selection, playback and preference writes happen only for
        // type 1 rows.
        if (item.type == 0) {
            return;
        }
        // The previous preview is stopped first so two previews do not overlap.
        stopPreview();
        selectedUri = item.uri;
        if (!selectedUri.equals(getString(R.string.ringtone_uri_mute))) {
            ringtone = RingtoneManager.getRingtone(this, Uri.parse(selectedUri));
            ringtone.play();
        }

        // The choice is saved at once on each tap, not when the screen closes.
        PreferenceUtils.putString(this, "ringtone_name", item.title);
        PreferenceUtils.putString(this, "ringtone_uri", item.uri);

        RingtoneAdapter myAdapter = ((RingtoneAdapter) listView.getAdapter());
        // Redraws all rows so the old entry loses the selected color and the new one gains it.
        myAdapter.notifyDataSetChanged();

        setResult(RESULT_OK);
    }

    class RingtoneItem {
        public RingtoneItem(int type, String uri, String title,
                boolean showDivider) {
            this.type = type;
            this.uri = uri;
            this.title = title;
            this.showDivider = showDivider;

        }

        /**
         * 0 is a header and 1 a selectable sound.
         */
        final int type;
        final String uri;
        final String title;
        final boolean showDivider;
    }

    static class ViewHolder {
        // Group header
        TextView headerName;
        // Item title
        TextView ringtoneName;
        // Group divider
        View divider;
    }

    /**
     * Draws headers and sound rows from one layout, hiding whichever text view the row type does
     * not use.
     */
    class RingtoneAdapter extends BaseAdapter {
        public List<RingtoneItem> items;
        private LayoutInflater inflater;

        public RingtoneAdapter(List<RingtoneItem> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // returns it, which avoids repeated findViewById calls.
            if (convertView == null) {
                // Inflate layout resource
                convertView = inflater.inflate(R.layout.list_item_ringtone_selector, parent, false);

                // Make view holder
                holder = new ViewHolder();
                holder.headerName = (TextView) convertView.findViewById(R.id.header_name);
                holder.ringtoneName = (TextView) convertView.findViewById(R.id.ringtone_name);
                holder.divider = convertView.findViewById(R.id.group_driver);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            RingtoneItem item = items.get(position);
            String itemUri = item.uri;
            // Set for every row; for headers this view is hidden below.
            holder.ringtoneName.setText(item.title);

            if (item.type == 0) {
                // show group header item
                holder.headerName.setText(item.title);
                holder.headerName.setVisibility(View.VISIBLE);
                holder.ringtoneName.setVisibility(View.GONE);
            } else {
                // show group item
                holder.ringtoneName.setTextColor(itemUri.equals(selectedUri) ? getResources().getColor(R.color.lollipop_green_color) : getResources().getColor(R.color.lollipop_brown_text));
                holder.headerName.setVisibility(View.GONE);
                holder.ringtoneName.setVisibility(View.VISIBLE);
            }

            // show divider
            holder.divider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);

            return convertView;
        }
    }
}
