package com.renlerel.calllock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.onesignal.OneSignal;

/**
 * The Application is kept in a static field so receivers and services can reach the shared
 * preferences.
 */
public class App extends MultiDexApplication {
    private static App instance;
    SharedPreferences preferences;
    private int adWidth;

    public static App getInstance() {
        return instance;
    }

   

    /**
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void setShowAds(boolean showAds) {
        preferences.edit().putBoolean("showads", showAds).commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * Below API 28 the call log permission is not checked and true is returned.
     */
    public boolean hasCallLogPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return hasPermission("android.permission.READ_CALL_LOG");
            }

            return true;
    }

    /**
     * Ads stay on unless they were turned off explicitly.
     */
    public boolean isShowAds() {
        return preferences.getBoolean("showads", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        AdsInitializer.initialize(this);
        OneSignal.Builder builder = OneSignal.startInit(this);
        builder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        builder.a(true);
        builder.init();

        // preferences stays null until this line runs, so getPreferences and the ad flag accessors
        // depend on onCreate having finished.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * adWidth is held only in memory and starts at 0 each time the process starts.
     */
    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }
}
