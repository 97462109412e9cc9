/*
 * Settings screen for the temperature unit. The radio buttons write the choice straight into the
 * shared PreferenceUtils.temperatureUnit: 1 for the temp_unit_c button, 2 for temp_unit_f. Leaving
 * by back or the close view compares it with the value seen at creation. If it changed and a user
 * is logged in, it is saved as a local setting and, when a setting id exists, to the Parse user in
 * the background.
 */
package com.teltavio.lollipop.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.teltavio.lollipop.ActionBarHelper;
import com.teltavio.lollipop.R;
import com.teltavio.lollipop.utils.PreferenceUtils;
import com.parse.ParseUser;

public class DisplaySettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ActionBarHelper toolbar;
    /**
     * Snapshot taken in onCreate. Example: start at 1, pick F (2), then go back: 2 != 1, so it is
     * saved. Pick F and then C again, and nothing is saved.
     */
    private int initialUnit;

    private void setupToolbar() {
        toolbar.setTitle(getResources().getString(R.string.display_settings));
        toolbar.setLeftActionIcon(R.drawable.ic_close);
        toolbar.setLeftActionClickListener(this);
        toolbar.setRightActionClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (PreferenceUtils.temperatureUnit != initialUnit) {
            ParseUser parseUser = ParseUser.getCurrentUser();
            // When logged out, the new unit stays in the shared field but this screen writes it
            // nowhere.
            if (parseUser == null) {
                //Not logged in
                super.onBackPressed();
                return;
            }

            //Put into setting
            PreferenceUtils.putSetting(this, "settings_temp_unit", String.valueOf(PreferenceUtils.temperatureUnit));
            // The local setting is written first, so it is kept even when the server update is
            // skipped for an empty setting id.
            if (!TextUtils.isEmpty(PreferenceUtils.settingId)) {
                parseUser.put("temperature_unit", PreferenceUtils.temperatureUnit);
                parseUser.saveInBackground();
            } else {
                Log.e(DisplaySettingActivity.class.getSimpleName(),
                        "mSettingId is empty! Can't update user settings to server!");
            }

        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only R.id.close is handled; other clicks, the right toolbar action included, do nothing.
        if(view.getId() == R.id.close) {
            closeSettings();
        }
    }

    private void closeSettings() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_display);
        initialUnit = PreferenceUtils.temperatureUnit;

        RadioButton unitCBtn = (RadioButton) findViewById(R.id.temp_unit_c);
        RadioButton unitFBtn = (RadioButton) findViewById(R.id.temp_unit_f);
        if (PreferenceUtils.temperatureUnit == 1) {
            unitCBtn.setChecked(true);
            unitFBtn.setChecked(false);
        } else {
            unitCBtn.setChecked(false);
            unitFBtn.setChecked(true);
        }

        View roomView = findViewById(R.id.toolbar_detail);
        toolbar = new ActionBarHelper(this, roomView);

        setupToolbar();
    }


    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.temp_unit_c:
                // Only a checked button changes the unit, so a callback for an unchecked button
                // leaves it alone.
                if (checked) {
                    PreferenceUtils.temperatureUnit = 1;
                }
                    break;
            case R.id.temp_unit_f:
                if (checked) {
                    PreferenceUtils.temperatureUnit = 2;
                }
                    break;
        }
    }
}
