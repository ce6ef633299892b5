/*
 * Shows a full-screen overlay on top of an incoming call and keeps it there until the user types
 * the stored PIN, draws the stored pattern or passes a fingerprint check, and then stops itself.
 * onCreate reads the preferences, prepares the fingerprint helper below Android 9 and, from
 * Android 8, posts a foreground notification. onStartCommand then inflates the lock layout, adds
 * it to the window manager, wires the keypad, pattern view and fingerprint animation, and fills in
 * the caller's name. The PIN handler onClick and the pattern listener share wrongAttempts. From
 * the third failure on, with the disconnect setting on, each failure calls endCallLegacy.
 * onDestroy removes the overlay and broadcasts "finish".
 */
package com.renlerel.calllock;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.reflect.Method;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class MyService2 extends Service implements OnClickListener, f.c.a.a {
    /**
     * Filled in onCreate, which the system runs before onStartCommand, so every method and
     * listener below can read it without a null check.
     */
    SharedPreferences prefs;
    private WindowManager windowManager;
    private View lockScreenView;
    /**
     * Built only on Android 8 and later, where the service runs in the foreground under it.
     */
    private Notification foregroundNotification;
    /**
     * Set only when the contact lookup in onStartCommand finds a matching row.
     */
    private String callerName;
    /**
     * Kept in a field so onClick can pass the same parameters to updateViewLayout when it hides
     * the overlay.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Opened in onStartCommand and closed in onDestroy.
     */
    BlockDbAdapter blockDbAdapter;

    //setup background
    @SuppressLint("NewApi")
    void updateBackground() {
        try {
            // Values 0 to 5 index the built-in backgrounds array. Any value at or past its length,
            // such as 6, means a user-picked image read from the bgimgpath preference. An empty
            // path leaves the layout's own background.
            int bgpos = prefs.getInt("bgpos", 0);
            if (bgpos >= backgrounds.length) {
                String bgimgpath = prefs.getString("bgimgpath", "");
                if (!bgimgpath.equals("")) {
                    Bitmap b = BitmapFactory.decodeFile(bgimgpath);
                    //get bg and set to layout
                    Drawable d = new BitmapDrawable(getResources(), b);
                    // setBackground exists from API 16; because the test is strictly greater, API
                    // 16 itself takes the deprecated setBackgroundDrawable branch, which behaves
                    // the same there.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        Log.d("sdk je", "jelly " + Build.VERSION.SDK_INT);
                        backgroundLayout.setBackground(d);
                    } else {
                        Log.d("sdk je", "honey " + Build.VERSION.SDK_INT);
                        //noinspection deprecation
                        backgroundLayout.setBackgroundDrawable(d);
                    }

                }
            } else {
                backgroundLayout.setBackgroundResource(backgrounds[bgpos]);
            }
        } catch (Exception ex) {
            // Any failure leaves the layout's default background and is only logged, so the lock
            // screen still appears.
            ex.printStackTrace();
        }
    }

    //check permission
    private boolean hasPermission(String permission) {
        // Runtime permissions start with Android 6; before that, permissions are granted at
        // install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    // application instance
    App app;

    // Android M fingerprint impletation
    private f.c.a.b fingerprintHelper;
    //fingerprint animation
    LottieAnimationView fingerprintAnimation;
    /**
     * Set from the fingerprint setting in onCreate and cleared again by e() and j().
     */
    boolean fingerprintAvailable = false;
    /**
     * Created by startFingerprintAnimation and cancelled in onDestroy so it stops driving a
     * removed view.
     */
    private ValueAnimator valueAnimator;

    //pattern views
    LinearLayout pinPad, patternPad;
    PatternView patternView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Entry i holds the view found for digitIds[i], so index 9 is the zero key.
     */
    View[] digitViews = new View[10];
    // layout elements
    TextView
            digitView1,
            digitView2,
            digitView3,
            digitView4,
            digitView5,
            digitView6,
            digitView7,
            digitView8,
            digitView9,
            digitView0;
    private TextView clearButton, nameView;
    LinearLayout pinLayout, backgroundLayout;
    ImageView pinDot1, pinDot2, pinDot3, pinDot4;
    /**
     * One image per PIN position; with four slots, the refresh loops in onClick expect at most
     * four entered digits.
     */
    ImageView[] pinDots = new ImageView[4];
    // field to store pin
    String enteredPin = "";
    /**
     * Keys in the order 1 to 9 then 0, matching the digitViews indexes.
     */
    int[] digitIds = new int[]
            {
                    R.id.num1,
                    R.id.num2,
                    R.id.num3,
                    R.id.num4,
                    R.id.num5,
                    R.id.num6,
                    R.id.num7,
                    R.id.num8,
                    R.id.num9,
                    R.id.num0};
    /**
     * Counts PIN and pattern failures together and is never reset, since a success stops the
     * service.
     */
    int wrongAttempts = 0;

    //setup background images
    int[] backgrounds = new int[]{
            R.drawable.bg,
            R.drawable.wall2,
            R.drawable.wall3,
            R.drawable.wall4,
            R.drawable.wall5,
            R.drawable.wall6,
    };

    /**
     * Utility method for ending a call.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void endActiveCall() {
        // Ends the call through TelecomManager. It returns without acting when READ_PHONE_STATE is
        // not granted, and TelecomManager.endCall exists only from Android 9, so earlier versions
        // do nothing here.
        try {
            TelecomManager telecomManager = (TelecomManager) getApplicationContext()
                    .getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (telecomManager != null) {
                if (telecomManager.isInCall()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        telecomManager.endCall();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Ends the call through reflection. It takes the first public member class of ITelephony, gets
     * a service manager object through ServiceManagerNative.asInterface on a local Binder, and
     * asks it for the "phone" binder. It wraps that binder with the member class's asInterface and
     * invokes endCall on the result.
     */
    public void endCallLegacy() {
        try {
            Class clazz = Class.forName("com.android.internal.telephony.ITelephony");
            Class stubClass = clazz.getClasses()[0];
            @SuppressLint("PrivateApi") Class serviceManagerClass = Class.forName("android.os.ServiceManager");
            @SuppressLint("PrivateApi") Class serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");

            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method tempInterfaceMethod = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);

            Binder tmpBinder = new Binder();
            tmpBinder.attachInterface(null, "fake");

            Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
            IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");
            Method serviceMethod = stubClass.getMethod("asInterface", IBinder.class);

            Object telephonyObject = serviceMethod.invoke(null, retbinder);
            Method endCall = clazz.getMethod("endCall");

            endCall.invoke(telephonyObject);
        } catch (Exception e) {
            e.printStackTrace();
            // If any reflective step throws, such as a missing class or a refused call, it falls
            // back to the TelecomManager path from Android 5 on.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                endActiveCall();

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process was killed brings no intent, and so no number.
        if (intent == null) {
            // With this empty intent, every getStringExtra("number") below returns null.
            intent = new Intent();
        }

        // lockScreenViewInflation by inflater
        @SuppressLint("InflateParams") LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The view has no parent because the window manager, not a view group, will host it.
        lockScreenView = layoutInflater.inflate(R.layout.lockscreen, null);


        //set background of lock screen
        backgroundLayout = lockScreenView.findViewById(R.id.parent);
        // Needs backgroundLayout, found on the line above, before it can set the image.
        updateBackground();
        windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));

        blockDbAdapter = new BlockDbAdapter(this);
        blockDbAdapter.open();

        // Set here and cleared in onDestroy, so CallReceiver can see whether a lock is showing.
        CallReceiver.serviceRunning = true;

        // From Android 8, apps must use TYPE_APPLICATION_OVERLAY for windows over other apps;
        // earlier versions use TYPE_SYSTEM_ERROR. The flags below keep the screen on, turn it on,
        // show the overlay over the keyguard and fill the whole screen.
        int layout_params_type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // show lock screen on top of calling screen
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                layout_params_type,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        try {
            // If the overlay cannot be added, the error is logged and setup still continues on a
            // view that is not on screen.
            windowManager.addView(lockScreenView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();

        }


        //we try to find view of each items by id
        clearButton = lockScreenView.findViewById(R.id.clear);
        // The clear key shares onClick with the digit keys; onClick tells them apart by view id.
        clearButton.setOnClickListener(this);
        nameView = lockScreenView.findViewById(R.id.name);
        pinPad = lockScreenView.findViewById(R.id.pin);
        patternPad = lockScreenView.findViewById(R.id.pattern);
        patternView = lockScreenView.findViewById(R.id.patternLockView);
        pinLayout = lockScreenView.findViewById(R.id.pin_layout);

        fingerprintAnimation = lockScreenView.findViewById(R.id.fingerprint);
        // fingerprintAvailable is only set true in onCreate, from the fingerprint setting.
        if (fingerprintAvailable) {
            if (fingerprintAnimation != null) {
                fingerprintAnimation.setProgress(0f);
            }

            // The animator drives the Lottie progress from here until onDestroy cancels it.
            startFingerprintAnimation();
            if (fingerprintAnimation != null) {
                fingerprintAnimation.setVisibility(View.VISIBLE);
                fingerprintAnimation.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent dialogIntent = new Intent(MyService2.this, FingerprintActivity.class);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(dialogIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                fingerprintAnimation.setVisibility(View.GONE);
            }
            //android p shows the fingerprint activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android 9, onCreate prepares no helper, so fingerprint checking goes to
                // FingerprintActivity, opened at once as a new task since a service has no task of
                // its own.
                Intent dialogIntent = new Intent(MyService2.this, FingerprintActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        } else {
            fingerprintAnimation.setVisibility(View.GONE);
        }

        // In stealth mode the pattern view does not draw the path as the user traces it.
        patternView.setInStealthMode(prefs.getBoolean(SettingKeys.stealth, false));
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {
                String enteredpattern = PatternUtils.patternToString(pattern);
                // Compares the encoded pattern with the stored string. A match writes "default"
                // with commit, which finishes before stopSelf. onDestroy then removes the overlay.
                if (prefs.getString(SettingKeys.pattern, "abc").equals(enteredpattern)) {
                    patternView.clearPattern();
                    patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                    prefs.edit().putBoolean("default", true).commit();
                    stopSelf();
                } else {
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    // The listener runs on the main thread, so this Handler posts back there.
                    // After 50 ms the wrong pattern is cleared for another try.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            patternView.setDisplayMode(PatternView.DisplayMode.Correct);
                            patternView.clearPattern();

                        }
                    }, 50L);

                    // The test comes before the increment, so the third failure (wrongAttempts
                    // already 2) is the first to end the call, and every later one tries again.
                    if (wrongAttempts >= 2 && prefs.getBoolean(SettingKeys.disconnect, false)) {
                        Log.d("service", "auto call disconnect");
                        endCallLegacy();
                    }
                    wrongAttempts += 1;
                }

            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {

            }
        });


        // initialize views that gets the keypad digit elements from the layout using their ids
        for (int i = 0; i < digitViews.length; i++) {
            // Each key's tag holds the digit that onClick appends to the entry.
            digitViews[i] = lockScreenView.findViewById(digitIds[i]);

            // set digit view click listener
            digitViews[i].setOnClickListener(this);
        }

        //get pin dot views
        pinDots[0] = lockScreenView.findViewById(R.id.pin1);
        pinDots[1] = lockScreenView.findViewById(R.id.pin2);
        pinDots[2] = lockScreenView.findViewById(R.id.pin3);
        pinDots[3] = lockScreenView.findViewById(R.id.pin4);

        // Any lock type other than "pin", ignoring case, shows the pattern pad; this includes the
        // default "None".
        String type = prefs.getString(SettingKeys.lockType, "None");
        if (type.equalsIgnoreCase("pin")) {
            pinPad.setVisibility(View.VISIBLE);
            patternPad.setVisibility(View.GONE);
            pinLayout.setVisibility(View.VISIBLE);
        } else {
            pinPad.setVisibility(View.GONE);
            patternPad.setVisibility(View.VISIBLE);
            pinLayout.setVisibility(View.GONE);
        }

        Log.d("service", "name number=" + intent.getStringExtra("number"));

        //get number from call
        // if contacts permission granted get contact name from phone number
        if (prefs.getBoolean(SettingKeys.callerName, false) && hasPermission(Manifest.permission.READ_CONTACTS)) {
            // PhoneLookup's filter URI matches stored numbers in any format. Uri.encode escapes
            // characters such as '+' and spaces so they survive as one path segment.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(intent.getStringExtra("number")));

            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // if we found a name get the display name
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Log.d("service", "name if");
                    // Takes the display name of the first matching contact only.
                    callerName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    nameView.setText(callerName);
                } else {// if not just display the number
                    nameView.setText(intent.getStringExtra("number"));
                    Log.d("service", "name 1st else");

                }
                // Closed in both branches once the name or number is shown.
                cursor.close();
            } else {
                nameView.setText(intent.getStringExtra("number"));
            }

        } else {//show apps name
            // Without the caller-name setting or contacts permission, the caller stays hidden and
            // the app name is shown.
            nameView.setText(getString(R.string.app_name));
        }

        // START_STICKY asks the system to recreate the service after its process is killed, which
        // is why a null intent is handled at the top.
        return START_STICKY;
    }

    @Override
    public void k() {

    }

    @Override
    public void a(int code, String msg) {
        // Only logged; the overlay stays up so PIN or pattern can still unlock it.
        Log.d("lock", "finger failed");
    }

    // if fingerprint api is success
    @Override
    public void a(FingerprintManager.CryptoObject cryptoObject) {
        // Stopping the service leads to onDestroy, which removes the overlay.
        stopSelf();
    }

    @Override
    public void e() {
        Log.d("lock", "finger not available");
        // Hides the animation; the animator started in onStartCommand runs on until onDestroy.
        fingerprintAvailable = false;
        if (fingerprintAnimation != null) {
            fingerprintAnimation.setVisibility(View.GONE);
        }
    }

    @Override
    public void j() {
        Log.d("lock", "finger not registered");
        fingerprintAvailable = false;
        if (fingerprintAnimation != null) {
            fingerprintAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Plays the Lottie progress from 0 to 1 and back, one second each way, repeating until
     * onDestroy cancels it.
     */
    private void startFingerprintAnimation() {
        // One second per direction; with REVERSE and INFINITE, progress goes 0 to 1 to 0 until it
        // is cancelled.
        valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (fingerprintAnimation != null) {
                    // getAnimatedValue returns a boxed Float for an ofFloat animator, so the cast
                    // is exact.
                    fingerprintAnimation.setProgress((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.start();
    }

    // for pin
    @Override
    public void onClick(View v) {
        // A digit key appends its tag to enteredPin, and the entry is tested for a match before
        // its length. For example, with the default stored PIN "1234", typing 1, 2, 3, 5 reaches
        // four digits with no match. The entry then resets to "" and counts one wrong try.
        int id = v.getId();

        // if it is the clear button reset pin
        if (id == R.id.clear) {
            // After the reset the fill loop does not run, so all four dots show empty.
            enteredPin = "";

            for (int i = 0; i < enteredPin.length(); i++) {
                pinDots[i].setImageResource(R.drawable.icon_rect_fill);
            }
            for (int i = enteredPin.length(); i < 4; i++) {
                pinDots[i].setImageResource(R.drawable.icon_rect);
            }

        } else {
            // add tag of clicked element to pin
            enteredPin += v.getTag();

            // check pin
            if (enteredPin.equals(prefs.getString(SettingKeys.pin, "1234"))) {
                // Written synchronously with commit before the service is stopped.
                prefs.edit().putBoolean("first_lock_num", false).commit();// pin correct
                try {
                    Log.d("", "stopself");
                    // stopSelf only schedules onDestroy, so the overlay is hidden and its layout
                    // updated here to make it vanish at once.
                    stopSelf();
                    lockScreenView.setVisibility(View.GONE);
                    windowManager.updateViewLayout(lockScreenView, layoutParams);
                    prefs.edit().putBoolean("default", true).commit();//call unloked
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (enteredPin.length() >= 4) {// 4 or more digits entered, reset
                // The reset comes before the dot refresh below, so the failed entry is shown as
                // four empty dots.
                enteredPin = "";
                // Same threshold as the pattern path: from the third failure, with the disconnect
                // setting on, the call is ended.
                if (wrongAttempts >= 2 && prefs.getBoolean(SettingKeys.disconnect, false)) {
                    Log.d("", "auto call disconnect");
                    endCallLegacy();
                }
                wrongAttempts += 1;
            }

            // Fills as many dots as digits entered and empties the rest; "12" fills dots 0 and 1
            // and empties 2 and 3.
            for (int i = 0; i < enteredPin.length(); i++) {
                pinDots[i].setImageResource(R.drawable.icon_rect_fill);
            }
            for (int i = enteredPin.length(); i < 4; i++) {
                pinDots[i].setImageResource(R.drawable.icon_rect);
            }
        }
    }

    /**
     * With the fingerprint setting on, fingerprint is offered on every version; the fingerprint
     * helper is only prepared below Android 9.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        app = App.getInstance();

        // sharedpreference initialization
        prefs = app.getPreferences();
        if(prefs.getBoolean(SettingKeys.fingerprint, false)) {
            fingerprintAvailable = true;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // The helper exists only below Android 9, so onDestroy releases it only when this
                // branch ran.
                fingerprintHelper = f.c.a.b.a(this, this);
                fingerprintHelper.a();
            }
        }else{
            fingerprintAvailable = false;
        }

        //notification channel for android version 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one given to the builder below, or the
                // notification has no channel to post to.
                NotificationChannel channel = new NotificationChannel("my_notification_channel", "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Incoming Call Lock");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(false);

                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_notification_channel");

            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText("Running");
            notificationBuilder.setAutoCancel(false);
            foregroundNotification = notificationBuilder.build();


            // startForeground needs a nonzero id; the same notification stays while the service
            // runs.
            startForeground(14, foregroundNotification);


        }
    }

    /**
     * Undoes onStartCommand: it clears the running flag, releases the fingerprint helper, the
     * animation and the database, removes the overlay and sends a finish intent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        CallReceiver.serviceRunning = false;
        if (fingerprintHelper != null) {
            fingerprintHelper.b();
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Closes the adapter opened in onStartCommand.
        blockDbAdapter.close();
        try {
            // In a try block because addView may have failed and left the view detached.
            windowManager.removeView(lockScreenView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // "finish" get it.
        final Intent intent = new Intent("finish");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

    }


}
