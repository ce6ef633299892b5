/*
 * Sets a daily time window in two steps on one TimePicker. The first press of the button takes the
 * start time and loads the saved end time; the second press saves both and closes. Times are
 * stored in the preferences as "stime" ending in ":00" and "etime" ending in ":59". Nothing is
 * written until the second step, so leaving earlier keeps the old window. isStartStep tracks the
 * step, and startTime carries the start value between the two presses.
 */
package com.renlerel.calllock;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

public class ScheduleActivity extends AppCompatActivity {


    TimePicker timePicker;
    TextView titleText;
    Button setButton;

    /**
     * True while the picker shows the start time; both back and the button read it.
     */
    boolean isStartStep = true;
    String startTime, endTime;

    SharedPreferences prefs;
    App app;

    /**
     * In the end step, back returns to the start step and puts the pending startTime back on the
     * picker instead of leaving. The up arrow, by contrast, always closes.
     */
    @Override
    public void onBackPressed() {
        if (isStartStep) {
            super.onBackPressed();
        } else {
            isStartStep = true;
            String[] s = startTime.split(":");
            // setHour and setMinute need API 23; older versions use the deprecated setCurrentHour
            // and setCurrentMinute. The same split is repeated at every picker access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(s[0]));
                timePicker.setMinute(Integer.parseInt(s[1]));
            } else {
                timePicker.setCurrentHour(Integer.parseInt(s[0]));
                timePicker.setCurrentMinute(Integer.parseInt(s[1]));
            }

            titleText.setText(getString(R.string.start_timing));
            setButton.setText(getString(R.string.next));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = App.getInstance();

        prefs = app.getPreferences();


        setContentView(R.layout.activity_schedule);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setButton = (Button) findViewById(R.id.set);
        timePicker = (TimePicker) findViewById(R.id.stime);


        titleText = (TextView) findViewById(R.id.title);


        // Only the hour and minute fields are read back; the seconds part is ignored.
        startTime = prefs.getString("stime", "00:00:00");
        String[] st = startTime.split(":");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(Integer.parseInt(st[0]));
            timePicker.setMinute(Integer.parseInt(st[1]));
        } else {
            timePicker.setCurrentHour(Integer.parseInt(st[0]));
            timePicker.setCurrentMinute(Integer.parseInt(st[1]));
        }

        setButton.setText(getString(R.string.next));

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start saved here is the one captured at the first press, not the picker's
                // current value.
                if (!isStartStep) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        prefs.edit().putString("stime", startTime).commit();
                        // Hour and minute are padded to two digits, so 9:05 is stored as
                        // "09:05:59", on second 59 of the chosen minute.
                        prefs.edit().putString("etime", String.format("%02d", timePicker.getHour()) + ":" + String.format("%02d", timePicker.getMinute()) + ":59").commit();
                    } else {
                        prefs.edit().putString("stime", startTime).commit();
                        prefs.edit().putString("etime", String.format("%02d", timePicker.getCurrentHour()) + ":" + String.format("%02d", timePicker.getCurrentMinute()) + ":59").commit();

                    }
                    finish();
                } else {
                    titleText.setText(getString(R.string.end_timing));
                    setButton.setText(getString(R.string.set));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // For example, 7:05 on the picker gives "07:05:00".
                        startTime = String.format("%02d", timePicker.getHour()) + ":" + String.format("%02d", timePicker.getMinute()) + ":00";
                    } else {
                        startTime = String.format("%02d", timePicker.getCurrentHour()) + ":" + String.format("%02d", timePicker.getCurrentMinute()) + ":00";
                    }

                    // With no saved end time, the picker opens at 23:59.
                    endTime = prefs.getString("etime", "23:59:00");

                    String[] st = endTime.split(":");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        timePicker.setHour(Integer.parseInt(st[0]));
                        timePicker.setMinute(Integer.parseInt(st[1]));
                    } else {
                        timePicker.setCurrentHour(Integer.parseInt(st[0]));
                        timePicker.setCurrentMinute(Integer.parseInt(st[1]));
                    }

                    isStartStep = false;
                }
            }
        });
        RelativeLayout ad_container=(RelativeLayout)findViewById(R.id.banner_container);
        AdHelper adHelper=new AdHelper(this);
        adHelper.showBanner(ad_container,AdConfig.fbPlacementIdOne,AdConfig.adUnitIdTwo,true);
        adHelper.requestInterstitialAd(AdConfig.adUnitIdOne,false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
