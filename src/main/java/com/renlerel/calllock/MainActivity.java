/*
 * Settings screen that shows stored preferences and routes clicks to the other screens. onCreate
 * binds each switch to its preference key by index and restores the saved call type from a radio
 * button's tag. It also makes this activity the click listener for every button id. The PIN and
 * pattern screens are started for a result, and onActivityResult records which one succeeded and
 * refreshes the label through showLockType. Turning the lock switch on calls askPermissions.
 */
package com.renlerel.calllock;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Settings hub: the switches of the call lock, the lock type, which calls are locked, and the
 * buttons that open every other screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    SharedPreferences prefs;
    App app;
    TextView lockTypeText;

    /**
     * switchKeys[i] is the preference that the switch with id switchIds[i] shows and writes.
     */
    int[] switchIds = {R.id.switch_lock, R.id.switch_caller_name, R.id.switch_block, R.id.switch_disconnect,
            R.id.switch_earphone, R.id.switch_fingerprint, R.id.switch_schedule};
    /**
     * The loop runs over switchIds.length, so this array must be at least as long and in the same
     * order.
     */
    String[] switchKeys = {SettingKeys.lockEnabled, SettingKeys.callerName, SettingKeys.block, SettingKeys.disconnect,
            SettingKeys.earphone, SettingKeys.fingerprint, SettingKeys.schedule};
    /**
     * Each id here has a case in onClick; an id added without one would be clicked to no effect.
     */
    int[] buttonIds = {R.id.set_pin, R.id.set_pattern, R.id.select_contacts, R.id.block_numbers,
            R.id.blocked_calls, R.id.schedule, R.id.background, R.id.subscribe};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = App.getInstance();
        prefs = app.getPreferences();

        for (int i = 0; i < switchIds.length; i++) {
            // Copied into a final local so that each listener keeps its own key rather than
            // reading the loop index.
            final String key = switchKeys[i];
            CompoundButton lockSwitch = (CompoundButton) findViewById(switchIds[i]);
            // A preference never written shows as off.
            lockSwitch.setChecked(prefs.getBoolean(key, false));
            lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // commit writes synchronously, so the value is stored before askPermissions
                    // runs.
                    prefs.edit().putBoolean(key, checked).commit();
                    // The call path needs these permissions once the lock is on.
                    if (checked && key.equals(SettingKeys.lockEnabled)) {
                        askPermissions();
                    }
                }
            });
        }

        lockTypeText = (TextView) findViewById(R.id.lock_type);
        showLockType();

        // Each radio button's tag is the call type it stores.
        RadioGroup callTypeGroup = (RadioGroup) findViewById(R.id.call_type);
        ((RadioButton) callTypeGroup.findViewWithTag(prefs.getString(SettingKeys.callType, "all"))).setChecked(true);
        callTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is cast to String, so every radio button's tag must be a string.
                prefs.edit().putString(SettingKeys.callType, (String) group.findViewById(checkedId).getTag()).commit();
            }
        });

        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pin:
                // Request codes 1 and 2 are the ones onActivityResult maps to "pin" and "pattern".
                startActivityForResult(new Intent(this, PinLockActivity.class), 1);
                break;
            case R.id.set_pattern:
                startActivityForResult(new Intent(this, PatternLockActivity.class), 2);
                break;
            case R.id.select_contacts:
                // Both list screens are the same activity; only the "type" extra, "contacts" or
                // "block", differs.
                startActivity(new Intent(this, ContactsActivity.class).putExtra("type", "contacts"));
                break;
            case R.id.block_numbers:
                startActivity(new Intent(this, ContactsActivity.class).putExtra("type", "block"));
                break;
            case R.id.blocked_calls:
                startActivity(new Intent(this, BlockListActivity.class));
                break;
            case R.id.schedule:
                startActivity(new Intent(this, ScheduleActivity.class));
                break;
            case R.id.background:
                startActivity(new Intent(this, SetBackgroundActivity.class));
                break;
            case R.id.subscribe:
                startActivity(new Intent(this, SubscriptionActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the PIN screen and 2 the pattern screen; a cancelled one leaves the type.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            // For example, the pattern screen returning RESULT_OK stores "pattern". Any other
            // result code leaves the stored type as it was.
            prefs.edit().putString(SettingKeys.lockType, requestCode == 1 ? "pin" : "pattern").commit();
            showLockType();
        }
    }

    void showLockType() {
        // With no type stored, this shows the lock_type string followed by ": None".
        lockTypeText.setText(getString(R.string.lock_type) + ": " + prefs.getString(SettingKeys.lockType, "None"));
    }

    /**
     * Asks for the permissions the call path lacks, and for drawing over other apps, which the
     * lock overlay needs.
     */
    void askPermissions() {
        // Only permissions not yet held are collected, so the request below covers just those.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ANSWER_PHONE_CALLS}) {
            if (!PermissionUtil.hasPermission(this, permission)) {
                missing.add(permission);
            }
        }
        // From Android 9 the caller's number comes with the call log permission.
        if (!app.hasCallLogPermission()) {
            missing.add(Manifest.permission.READ_CALL_LOG);
        }
        if (!missing.isEmpty()) {
            // One system request for all missing permissions, with request code 3. It is skipped
            // when nothing is missing.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 3);
        }
        // Drawing over other apps is granted on a settings screen, not by a runtime request.
        // Before API 23 it comes with the install. This screen may open at the same time as the
        // request above.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }
}
