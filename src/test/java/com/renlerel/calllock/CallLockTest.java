/*
 * Drives the call-lock behaviour under Robolectric by sending phone-state broadcasts and draining
 * the main looper. It then reads what resulted: which service was started or stopped, which
 * overlay views the window manager holds, and what was written to the block database and the
 * notification manager. setUp resets the static and queued state the tests read before each test,
 * so nothing from one test reaches the next. That state is the end-call counter, the receiver's
 * serviceRunning flag, the started-services queue and the phone state. The helpers lockedNumber,
 * startOverlay and inCall build the common situations. The overlay tests click views inside the
 * MyService2 window and then check whether the service stopped itself.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * An incoming call from the phone-state broadcast to the lock overlay,
 * its unlocking, blocking, boot and the in-call notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallLockTest.EndCallRecorder.class)
public class CallLockTest {

    /** Test helper: counts the calls TelecomManager is asked to end. */
    @Implements(TelecomManager.class)
    public static class EndCallRecorder extends ShadowTelecomManager {
        /**
         * Static, so tests read it straight through the class and setUp must zero it; a count left
         * over from another test would break the exact equality checks.
         */
        static int ended;

        @Override
        @Implementation
        public boolean endCall() {
            // Nothing is really ended: each request only adds one, and true is returned as a
            // successful end.
            ended++;
            return true;
        }
    }

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The tests write every setting into these preferences before ringing or starting the
        // overlay.
        prefs = App.getInstance().getPreferences();
        // The block database must exist before any test inserts contacts or reads the block log.
        new BlockDbAdapter(app).createDatabase();
        // Registering clears the provider's static list; the one contact added, id 7 with number
        // 5551234, is what the call-type, block and caller-name tests look up.
        FakeContacts.register();
        FakeContacts.add(7, "Alice", "5551234", null);
        EndCallRecorder.ended = 0;
        // IDLE is sent before the started-services queue is cleared, so anything it triggers can't
        // leak into a test's first getNextStartedService.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // A static field of the receiver outlives a single test, so it is reset here by hand.
        CallReceiver.serviceRunning = false;
        shadowOf(app).clearStartedServices();
        // Locking is on in every test by default; a test that needs it off turns it off itself.
        prefs.edit().putBoolean(SettingKeys.lockEnabled, true).commit();
    }

    /**
     * The looper is drained after the broadcast, so the receiver has run and any service start or
     * stop is recorded before the method returns.
     */
    void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rings with the number and gives the number the lock service was started with, or null. */
    String lockedNumber(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        Intent started = shadowOf(app).getNextStartedService();
        // Going back to IDLE ends the call, so a test can ring several times in a row under
        // different settings without one ring affecting the next.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return started == null ? null : started.getStringExtra("number");
    }

    ServiceController<MyService2> startOverlay(String number) {
        // Starts the overlay service directly, with create then one startCommand, without any
        // ring; the controller lets a test check isStoppedBySelf and call destroy.
        return Robolectric.buildService(MyService2.class, new Intent(app, MyService2.class).putExtra("number", number)).create().startCommand(0, 1);
    }

    List<View> overlays() {
        // Views are kept in the order they were added, so each started overlay adds one entry; the
        // second startOverlay's view is at index 1.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    void inCall() {
        // Tests that expect EndCallRecorder.ended to rise call this first; without it, the block
        // test shows no end, log or notification.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ANSWER_PHONE_CALLS);
        ((EndCallRecorder) Shadow.extract(app.getSystemService(TelecomManager.class))).setIsInCall(true);
    }

    @Test
    public void ringingWithLockOnStartsTheOverlayWithTheNumber() {
        // Android 9 sends RINGING first without the number.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        // The number-less RINGING starts nothing; only the second RINGING, which carries a number,
        // starts the service.
        assertNull(shadowOf(app).getNextStartedService());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService2.class.getName(), started.getComponent().getClassName());
        assertEquals("5550000", started.getStringExtra("number"));

        // With locking off, the same ring starts no service at all.
        prefs.edit().putBoolean(SettingKeys.lockEnabled, false).commit();
        assertNull(lockedNumber("5550000"));
    }

    @Test
    public void callEndAndOutgoingCallStopTheOverlay() {
        // A call that rings and ends unanswered.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Ringing and returning to IDLE without an answer stops the overlay service.
        assertEquals(MyService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        // By the time an answered call is back to IDLE, the overlay service has been stopped as
        // well.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(MyService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // An outgoing call is announced before its OFFHOOK; that OFFHOOK, with nothing having
        // rung, still records a stop of the overlay service.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559999"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(MyService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void answeredWhileLockedEndsTheCallWithEarphoneOn() {
        inCall();
        startOverlay("5550000");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // With earphone off, answering while the overlay is up leaves the call alone.
        assertEquals(0, EndCallRecorder.ended);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        prefs.edit().putBoolean(SettingKeys.earphone, true).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // Once earphone is on, the same ring and answer while locked ends the call exactly once.
        assertEquals(1, EndCallRecorder.ended);
    }

    @Test
    public void callTypeChoosesWhichCallsAreLocked() {
        // Without READ_CONTACTS every call is locked.
        prefs.edit().putString(SettingKeys.callType, "known").commit();
        assertEquals("5550000", lockedNumber("5550000"));

        // With READ_CONTACTS, known locks only numbers the phone lookup finds: 5551234 matches the
        // fake contact, and 5550000 rings through.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("5551234", lockedNumber("5551234"));
        assertNull(lockedNumber("5550000"));

        // unknown is the reverse: the contact rings through and the stranger is locked.
        prefs.edit().putString(SettingKeys.callType, "unknown").commit();
        assertNull(lockedNumber("5551234"));
        assertEquals("5550000", lockedNumber("5550000"));

        // selected locks only callers whose contact id is in the contacts table. Before id 7 is
        // inserted even the known contact rings through; afterwards only the stranger does.
        prefs.edit().putString(SettingKeys.callType, "selected").commit();
        assertNull(lockedNumber("5551234"));
        ContactItem alice = new ContactItem();
        alice.setId("7");
        alice.setNumber("5551234");
        new BlockDbAdapter(app).insertContact(alice, "contacts");
        assertEquals("5551234", lockedNumber("5551234"));
        assertNull(lockedNumber("5550000"));

        // all locks any caller, known or not.
        prefs.edit().putString(SettingKeys.callType, "all").commit();
        assertEquals("5550000", lockedNumber("5550000"));
    }

    /**
     * Builds an HH:mm:ss string some hours from now, keeping the current minute and using the
     * given seconds. At 14:37, hours -1 and "00" give 13:37:00. Calendar.add wraps past midnight,
     * so 00:37 with hours -1 gives 23:37:00.
     */
    String time(Calendar now, int hours, String seconds) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.HOUR_OF_DAY, hours);
        return String.format("%02d:%02d:%s", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), seconds);
    }

    @Test
    public void scheduleLocksOnlyInsideItsWindow() {
        // With schedule on, a ring is locked only when the current time is inside the stime..etime
        // window.
        prefs.edit().putBoolean(SettingKeys.schedule, true).commit();
        Calendar now = Calendar.getInstance();
        String[][] windows = {
                {time(now, -1, "00"), time(now, 1, "59"), "in"},
                {time(now, 1, "00"), time(now, 2, "59"), "out"},
                // start after end: the window runs over midnight
                {time(now, -1, "00"), time(now, -2, "59"), "in"},
                {time(now, 1, "00"), time(now, -1, "59"), "out"},
                // the end is excluded
                {time(now, -1, "00"), time(now, 0, "00"), "out"},
        };
        // Example at 14:37: the third row is 13:37:00..12:37:59. Its start is later than its end,
        // so the window runs from 13:37 through midnight to 12:37, and 14:37 falls inside. The
        // fourth row, 15:37:00..13:37:59, leaves 14:37 outside.
        for (String[] w : windows) {
            // The window is written under the raw keys stime and etime; the assertion message
            // names the row, so a failing window can be identified.
            prefs.edit().putString("stime", w[0]).putString("etime", w[1]).commit();
            assertEquals(w[0] + ".." + w[1], w[2].equals("in"), lockedNumber("5550000") != null);
        }
    }

    @Test
    public void blockedContactIsEndedLoggedAndNotified() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Block is on and the contact with id 7 is put in the block table; READ_CONTACTS is
        // granted so the ring's number can be matched to that contact.
        prefs.edit().putBoolean(SettingKeys.block, true).commit();
        ContactItem alice = new ContactItem();
        alice.setId("7");
        alice.setNumber("5551234");
        BlockDbAdapter db = new BlockDbAdapter(app).open();
        db.insertContact(alice, "block");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // A call that can't be ended is neither logged nor notified as blocked.
        assertNull(lockedNumber("5551234"));
        // No block log row and no notification under id 1 while the call can't be ended.
        assertEquals(0, db.getBlockLog().size());
        assertNull(shadowOf(notifications).getNotification(1));

        // Once inCall makes endCall count, the same ring is ended once. It writes one log row with
        // the contact's id, name and number, and posts notification id 1.
        inCall();
        assertNull(lockedNumber("5551234"));
        assertEquals(1, EndCallRecorder.ended);
        ArrayList<BlockedContact> log = db.getBlockLog();
        assertEquals(1, log.size());
        assertEquals("7", log.get(0).getContactId());
        assertEquals("Alice", log.get(0).getName());
        assertEquals("5551234", log.get(0).getPhone());
        // Looked up by notification id, so this test depends on the blocked-call notice being
        // posted under id 1.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.call_blocked), shadowOf(notification).getContentTitle());
        // The notification's content intent opens the blocked-calls screen.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BlockListActivity.class.getName(), opened.getComponent().getClassName());

        // A caller who is no blocked contact is locked as usual.
        assertEquals("5550000", lockedNumber("5550000"));
    }

    @Test
    public void pinOverlayShowsTheCallerAndTheSavedPinUnlocks() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // PIN 2580 with caller name on; READ_CONTACTS lets the overlay look the number up.
        prefs.edit().putString(SettingKeys.lockType, "pin").putString(SettingKeys.pin, "2580")
                .putBoolean(SettingKeys.callerName, true).commit();
        ServiceController<MyService2> controller = startOverlay("5551234");
        // The overlay is the first window the service added; with lockType pin, the PIN pad shows
        // and the pattern view is hidden.
        View overlay = overlays().get(0);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.pin).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.pattern).getVisibility());
        assertEquals("Alice", ((TextView) overlay.findViewById(R.id.name)).getText().toString());

        for (int key : new int[]{R.id.num2, R.id.num5, R.id.num8}) {
            overlay.findViewById(key).performClick();
        }
        // Three correct digits don't unlock.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        overlay.findViewById(R.id.num0).performClick();
        // The fourth digit completes 2580 and the service stops itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service removes its overlay and clears the receiver's serviceRunning
        // flag.
        controller.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(CallReceiver.serviceRunning);
    }

    @Test
    public void callerNameFallsBackToTheNumberOrTheAppName() {
        startOverlay("5550000");
        // With no READ_CONTACTS and callerName unset, the name line shows the app's name.
        assertEquals(app.getString(R.string.app_name), ((TextView) overlays().get(0).findViewById(R.id.name)).getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        prefs.edit().putBoolean(SettingKeys.callerName, true).commit();
        startOverlay("5550000");
        // With both in place, a number that matches no contact shows the number itself, in the
        // second window.
        assertEquals("5550000", ((TextView) overlays().get(1).findViewById(R.id.name)).getText().toString());
        // A restart after the process was killed brings no intent: the lock comes back without a number.
        Robolectric.buildService(MyService2.class).create().get().onStartCommand(null, 0, 1);
        // onStartCommand is called by hand with a null intent after create; the name line of this
        // third window is empty.
        assertEquals("", ((TextView) overlays().get(2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void wrongPinsClearAndTheThirdEndsTheCallWithDisconnectOn() {
        inCall();
        // inCall makes endCall count; with disconnect on, wrong PINs can end the call.
        prefs.edit().putString(SettingKeys.lockType, "pin").putString(SettingKeys.pin, "2580")
                .putBoolean(SettingKeys.disconnect, true).commit();
        ServiceController<MyService2> controller = startOverlay("5550000");
        View overlay = overlays().get(0);
        // Each round enters 1111. After the first and second wrong entries nothing has ended;
        // after the third the call is ended once, so wrong tries are counted across rounds.
        for (int attempt = 1; attempt <= 3; attempt++) {
            for (int i = 0; i < 4; i++) {
                overlay.findViewById(R.id.num1).performClick();
            }
            assertEquals(attempt < 3 ? 0 : 1, EndCallRecorder.ended);
        }
        // Ending the call on the third wrong PIN doesn't stop the lock service.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // The entry was cleared: the right PIN still unlocks.
        for (int key : new int[]{R.id.num2, R.id.num5, R.id.num8, R.id.num0}) {
            overlay.findViewById(key).performClick();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void bootTurnsTheCallReceiverOnOrOff() {
        ComponentName receiver = new ComponentName(app, CallReceiver.class);
        // Boot with service_enabled false disables the receiver component through the package
        // manager; with true it is enabled.
        prefs.edit().putBoolean("service_enabled", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The looper is drained so the boot receiver has run before the component state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        prefs.edit().putBoolean("service_enabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void fingerprintOpensThePromptWhoseSuccessUnlocks() throws Exception {
        // Fingerprint on, so starting the overlay also starts FingerprintActivity.
        prefs.edit().putBoolean(SettingKeys.fingerprint, true).commit();
        ServiceController<MyService2> controller = startOverlay("5550000");
        // From Android 9 the prompt opens at once, and again from the fingerprint view.
        assertEquals(FingerprintActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        View fingerprint = overlays().get(0).findViewById(R.id.fingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        assertEquals(FingerprintActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Each prompt is built as its own activity. An authentication error finishes it without
        // stopping the lock service.
        FingerprintActivity prompt = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(5, "cancelled");
        waitUntilFinishing(prompt);
        assertNull(shadowOf(app).getNextStoppedService());

        prompt = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // A successful authentication finishes the prompt and stops the lock service.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        waitUntilFinishing(prompt);
        assertEquals(MyService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The service's end closes an open prompt.
        prompt = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        controller.destroy();
        assertTrue(prompt.isFinishing());
    }

    void waitUntilFinishing(FingerprintActivity activity) throws InterruptedException {
        // Sleeps 10 ms and drains the main looper up to 200 times, about 2 s, until the activity
        // finishes. The assertion after the loop makes a callback that never comes fail here
        // instead of hanging.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inCallNotificationsAreCancelledOthersKept() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification notification = new Notification();
        // One notification is posted from the in-call UI package and one from another package,
        // both on the shadow's active list.
        shadowOf(service).addActiveNotification("com.android.incallui", 1, notification);
        shadowOf(service).addActiveNotification("com.example.chat", 2, notification);
        // The active list is read into an array before the loop, so cancelling inside
        // onNotificationPosted doesn't change what is iterated.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            service.onNotificationPosted(sbn);
        }
        // Only the notification from the other package is still active.
        StatusBarNotification[] kept = service.getActiveNotifications();
        assertEquals(1, kept.length);
        assertEquals("com.example.chat", kept[0].getPackageName());
    }
}
