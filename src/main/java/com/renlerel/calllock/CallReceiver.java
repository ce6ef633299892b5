package com.renlerel.calllock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reacts to phone state changes. Listed contacts are blocked, and calls that need unlocking start
 * MyService2.
 */
public class CallReceiver extends PhoneStateReceiver {
    static boolean serviceRunning = false;
    App app;
    BlockDbAdapter blockDatabase;
    SharedPreferences preferences;

    @Override
    protected void onCallAnswered(Context context, String number, Date start) {
        this.app = App.getInstance();
        this.preferences = this.app.getPreferences();
        Log.d("call ", " call answered service=" + serviceRunning + " earphone=" + this.preferences.getBoolean(SettingKeys.earphone, false));
        // An answered call is ended only when serviceRunning is set (the lock overlay is up) and
        // the earphone preference is on.
        if (serviceRunning && this.preferences.getBoolean(SettingKeys.earphone, false)) {
            this.endCall();
        }

    }

    @Override
    protected void onIncomingCallStarted(Context context, String number, Date start) {
        this.app = App.getInstance();
        this.preferences = this.app.getPreferences();
        Log.d("call", "call num=" + number);
        if (this.preferences.getBoolean(SettingKeys.lockEnabled, false)) {
            Log.d("lock", "time between=" + this.isWithinLockTime());
            // With scheduling on, calls outside the window get through without the lock.
            if (this.preferences.getBoolean(SettingKeys.schedule, false) && !this.isWithinLockTime()) {
                return;
            }

            // Blocking needs READ_CONTACTS because the block list is looked up by contact id, not
            // by number.
            if (this.hasPermission("android.permission.READ_CONTACTS", context) && this.preferences.getBoolean(SettingKeys.block, false)) {
                ContentResolver cr = context.getContentResolver();
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] projection = new String[]{"_id", "display_name"};
                Cursor c = cr.query(uri, projection, null, null, null);
                // A number with no matching contact gives an empty cursor and skips blocking.
                if (c != null && c.moveToFirst()) {
                    String contactId = c.getString(c.getColumnIndex("_id"));
                    String name = c.getString(c.getColumnIndex("display_name"));
                    c.close();
                    Log.d("", "id=" + contactId + "name=" + name);
                    this.blockDatabase = new BlockDbAdapter(context);
                    this.blockDatabase.open();
                    if (this.blockDatabase.isBlocked(contactId)) {
                        // Only a call that was really ended is logged and notified as blocked.
                        if (this.endCall()) {
                            BlockedContact contact = new BlockedContact();
                            contact.setContactId(contactId);
                            contact.setName(name);
                            contact.setPhone(number);
                            // The time is stored as text in the device's default date-time format.
                            contact.setTime(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
                            this.blockDatabase.insertBlockLog(contact);
                            this.showNotification(context, name);
                        }
                        this.blockDatabase.close();
                        return;
                    }
                    this.blockDatabase.close();
                } else if (c != null) {
                    c.close();
                }
            }

            boolean contactFound;
            Cursor responseLookup;
            // Without READ_CONTACTS, every call is locked whatever CALL_TYPE says.
            if (this.hasPermission("android.permission.READ_CONTACTS", context)) {
                Log.d("", "summary type=" + this.preferences.getString(SettingKeys.callType, "all"));
                // "known" locks a call only when its number matches a contact.
                if (this.preferences.getString(SettingKeys.callType, "all").equalsIgnoreCase("known")) {
                    contactFound = false;
                    responseLookup = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{"display_name"}, null, null, null);
                    if (responseLookup != null && responseLookup.moveToFirst()) {
                        contactFound = true;
                    }

                    if (responseLookup != null) {
                        responseLookup.close();
                    }

                    if (contactFound) {
                        Log.d("", "known contact fornd");
                        this.startLockService(context, number);
                    }
                } else if (this.preferences.getString(SettingKeys.callType, "all").equalsIgnoreCase("unknown")) {
                    Log.d("", "unknown");
                    contactFound = false;
                    responseLookup = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{"display_name"}, null, null, null);
                    if (responseLookup != null && responseLookup.moveToFirst()) {
                        contactFound = true;
                        Log.d("", "contact fornd");
                    }

                    if (responseLookup == null) {
                        Log.d("", "contact not found");
                    } else {
                        responseLookup.close();
                    }

                    if (!contactFound) {
                        this.startLockService(context, number);
                    }
                } else {
                    lockSelected: {
                        // "selected" locks a call only when the matched contact id is stored as a
                        // contact in the database. A number with no contact is not locked.
                        if (this.preferences.getString(SettingKeys.callType, "all").equalsIgnoreCase("selected")) {
                            responseLookup = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[]{"_id"}, null, null, null);
                            if (responseLookup != null && responseLookup.moveToFirst()) {
                                String id = responseLookup.getString(responseLookup.getColumnIndex("_id"));
                                responseLookup.close();
                                this.blockDatabase = new BlockDbAdapter(context);
                                this.blockDatabase.open();
                                if (this.blockDatabase.isContact(id)) {
                                    this.startLockService(context, number);
                                }
                                this.blockDatabase.close();
                                break lockSelected;
                            } else if (responseLookup != null) {
                                responseLookup.close();
                            }
                        } else {
                            // Any other CALL_TYPE value, including the default "all", locks every
                            // call.
                            Log.d("lock", "summary selected all");
                            this.startLockService(context, number);
                        }

                        return;
                    }
                }
            } else {
                Log.d("lock", "summary no permission");
                this.startLockService(context, number);
            }

        }
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, Date start) {
        // Placing an outgoing call removes the lock screen service.
        Intent intent = new Intent(context, MyService2.class);
        context.stopService(intent);
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        // When the incoming call ends, the lock service is stopped.
        Intent intent = new Intent(context, MyService2.class);
        context.stopService(intent);
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {
        // A call that ends unanswered stops the lock service the same way.
        this.onIncomingCallEnded(context, number, start, new Date());
    }

    // Ends the ongoing call through the hidden ITelephony interface via reflection, or through
    // TelecomManager where that interface has no endCall. Returns whether the call was ended.
    public boolean endCall() {
        try {
            Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            Class<?>[] classes = telephonyClass.getClasses();
            // Takes the first nested class of ITelephony as its stub. A reflection failure falls
            // back to TelecomManager, which ends calls from Android 9.
            Class<?> IStub = classes[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");
            IBinder retbinder = (IBinder)getService.invoke(tempInterfaceMethod.invoke(null, tmpBinder), "phone");
            Method serviceMethod = IStub.getMethod("asInterface", IBinder.class);
            Object telephonyInterface = serviceMethod.invoke(null, retbinder);
            Method endCall = telephonyClass.getMethod("endCall");
            endCall.invoke(telephonyInterface);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && this.hasPermission("android.permission.ANSWER_PHONE_CALLS", this.app)) {
                return ((TelecomManager)this.app.getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
        }
        return false;
    }

    void startLockService(Context context, String number) {
        Intent intent = new Intent(context, MyService2.class);
        Log.d("service", "name number=" + number);
        intent.putExtra("number", number);
        // From API 26 a start from the background has to be a foreground-service start, and the
        // service must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }

    }

    private boolean hasPermission(String permission, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Builds the current time as zero-padded HH:mm:00 (9:05 becomes "09:05:00") and checks it
     * against stime and etime, which default to the whole day. The start is inclusive and the end
     * exclusive.
     */
    boolean isWithinLockTime() {
        try {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            String time = hour + ":" + min + ":00";
            if (hour < 10 && min < 10) {
                time = "0" + hour + ":" + "0" + min + ":00";
            } else if (hour < 10) {
                time = "0" + hour + ":" + min + ":00";
            } else if (min < 10) {
                time = hour + ":" + "0" + min + ":00";
            }

            String start = this.preferences.getString("stime", "00:00:00");
            String end = this.preferences.getString("etime", "23:59:59");
            Log.d("lock", "time=" + time + " start=" + start + " final=" + end);
            String pattern = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";
            // If any of the three strings is malformed the result is false, so with scheduling on
            // the call gets through without the lock.
            if (!start.matches(pattern) || !end.matches(pattern) || !time.matches(pattern)) {
                return false;
            } else {
                Date inTime = (new SimpleDateFormat("HH:mm:ss")).parse(start);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(inTime);
                Date currentTime = (new SimpleDateFormat("HH:mm:ss")).parse(time);
                Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(currentTime);
                Date finTime = (new SimpleDateFormat("HH:mm:ss")).parse(end);
                Calendar finCal = Calendar.getInstance();
                finCal.setTime(finTime);
                // window over midnight: the end lies on the next day, and so does a current time before the start
                if (end.compareTo(start) < 0) {
                    // Example: for 22:00:00 to 06:00:00, a time of 01:30 moves to the next day and
                    // falls before 06:00 on that day.
                    finCal.add(Calendar.DATE, 1);
                    if (currentCal.getTime().before(calendar.getTime())) {
                        currentCal.add(Calendar.DATE, 1);
                    }
                }

                Date now = currentCal.getTime();
                if ((now.after(calendar.getTime()) || now.compareTo(calendar.getTime()) == 0) && now.before(finCal.getTime())) {
                    return true;
                }

                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showNotification(Context context, String name) {
        // The notification is only built on API 26 and above. On older versions a blocked call
        // shows nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channel_id = "my_notification_channel";
                String desc = "Incoming Call Lock";
                NotificationChannel mChannel = new NotificationChannel(channel_id, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(desc);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
            }

            Intent intent = new Intent(context, BlockListActivity.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            // Uses the default notification sound on the channel created above.
            NotificationCompat.Builder mBuilder = (new NotificationCompat.Builder(context, "my_notification_channel")).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.call_blocked)).setContentText(name).setContentIntent(pendingIntent).setAutoCancel(true);
            // The id is always 1, so each blocked call replaces the previous notification.
            notificationManager.notify(1, mBuilder.build());
        }
    }
}
