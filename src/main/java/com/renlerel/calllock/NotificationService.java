/*
 * Watches every posted notification and cancels any from the com.android.incallui package; it logs
 * the package of each one and logs each removal.
 */
package com.renlerel.calllock;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

//removes the in-call UI notification
public class NotificationService extends NotificationListenerService {
    @Override
    public void onCreate() {

        super.onCreate();


    }



    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // getKey and cancelNotification(String) exist only from Android 5, so earlier versions
        // cancel nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String pack = sbn.getPackageName();

            Log.i("Package","package="+pack);

            if(pack.equalsIgnoreCase("com.android.incallui"))
            {
                cancelNotification(sbn.getKey());
                Log.i("Package","package notification removed");
            }
        }


    }
    @Override

    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg","Notification Removed");

    }
}
