package com.renlerel.calllock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * After boot, turns CallReceiver on or off to match service_enabled, which defaults to on.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = App.getInstance().getPreferences();
        Log.d("call lock", "call lock boot lock enabled=" + preferences.getBoolean("service_enabled", true));
        if (preferences.getBoolean("service_enabled", true)) {
            // State 1 enables the component and state 2 disables it. Flag 1 (DONT_KILL_APP) keeps
            // the app process running.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class), 1, 1);
        } else {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class), 2, 1);
        }
    }
}
