package com.renlerel.calllock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
            // DONT_KILL_APP keeps the app process running.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, CallReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
