/*
 * Drives the settings screen under Robolectric: each test starts from the MainActivity that
 * Start.openMain builds, clicks its views, and checks the stored preferences, the intents started,
 * toasts, drawables and windows. The helpers build on each other: open clicks a view and takes the
 * intent it started, start builds the activity that intent names after checking the class, and
 * press clicks ids in the given order. The PIN and pattern tests run the same activity twice, once
 * to enter and once to confirm, then hand the confirm result to the first activity and its result
 * on to main.onActivityResult by hand.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The settings screen and the PIN, pattern and schedule screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the app's preferences; setUp writes its starting values here before main is opened,
     * and tests read what the screens stored from the same object.
     */
    SharedPreferences prefs;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        prefs = App.getInstance().getPreferences();
        // This is the starting state the switch test expects: only callerName checked and the
        // known call type selected.
        prefs.edit().putBoolean(SettingKeys.callerName, true).putString(SettingKeys.callType, "known").commit();
        // The screen is reached through the launcher activity, so main is built from the intent
        // that the launcher started it with.
        main = Start.openMain();
    }

    /** Clicks the view and returns the screen it opened. */
    Intent open(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call gives the next one
        // or null; the tests depend on this when they assert null after a rejected entry.
        return shadowOf(activity).getNextStartedActivity();
    }

    ShadowActivity.IntentForResult openForResult(int id) {
        open(main, id);
        // Reads the for-result record the click left, whose request code is passed later to
        // main.onActivityResult.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails before building if the intent names another class; setup then takes the activity
        // through create, start, postCreate, resume and visible.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void switchesShowAndWriteTheirSettings() {
        // Paired with main.switchIds by index, so this order must match that array.
        String[] keys = {SettingKeys.lockEnabled, SettingKeys.callerName, SettingKeys.block, SettingKeys.disconnect,
                SettingKeys.earphone, SettingKeys.fingerprint, SettingKeys.schedule};
        for (int i = 0; i < keys.length; i++) {
            CompoundButton button = main.findViewById(main.switchIds[i]);
            // The key is the assertion message, so a failure names the switch; only callerName
            // starts checked, as setUp stored it.
            assertEquals(keys[i], keys[i].equals(SettingKeys.callerName), button.isChecked());
            button.performClick();
            // One click flips each value: callerName to false and the other six to true.
            assertEquals(keys[i], !keys[i].equals(SettingKeys.callerName), prefs.getBoolean(keys[i], false));
        }
        assertTrue(((CompoundButton) main.findViewById(R.id.call_type_known)).isChecked());
        main.findViewById(R.id.call_type_unknown).performClick();
        assertEquals("unknown", prefs.getString(SettingKeys.callType, ""));
    }

    @Test
    public void turningTheLockOnAsksForWhatTheCallPathNeeds() {
        // With setUp's state, turning the lock on requests these four permissions in exactly this
        // order and also opens the overlay permission screen.
        main.findViewById(R.id.switch_lock).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_CALL_LOG},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // These two buttons are told apart by the type extra; the four below are checked by the
        // class they open.
        assertEquals("contacts", open(main, R.id.select_contacts).getStringExtra("type"));
        assertEquals("block", open(main, R.id.block_numbers).getStringExtra("type"));
        Object[][] screens = {{R.id.blocked_calls, BlockListActivity.class}, {R.id.schedule, ScheduleActivity.class},
                {R.id.background, SetBackgroundActivity.class}, {R.id.subscribe, SubscriptionActivity.class}};
        for (Object[] s : screens) {
            // The Object pairs are cast back, the id for the click and the class for the name
            // check.
            assertEquals(((Class<?>) s[1]).getName(), open(main, (Integer) s[0]).getComponent().getClassName());
        }
    }

    @Test
    public void pinSetInTwoPassesIsSavedAndBecomesTheLockType() {
        // First pass: three digits and next are refused with a toast and start nothing; after
        // clear, 4-3-2-1 and next starts the confirm screen.
        ShadowActivity.IntentForResult pinScreen = openForResult(R.id.set_pin);
        PinLockActivity first = start(PinLockActivity.class, pinScreen.intent);
        press(first, R.id.num1, R.id.num2, R.id.num3, R.id.next);
        assertEquals(ShadowToast.getTextOfLatestToast(), first.getString(R.string.pin_should_have_four_numbers));
        assertNull(shadowOf(first).getNextStartedActivity());
        press(first, R.id.clear, R.id.num4, R.id.num3, R.id.num2, R.id.num1, R.id.next);
        Intent confirmIntent = shadowOf(first).getNextStartedActivity();

        // The confirm intent opens the same activity: 4-3-2-2 does not match, shows a toast and
        // stores no PIN, while 4-3-2-1 stores it and sets RESULT_OK.
        PinLockActivity confirm = start(PinLockActivity.class, confirmIntent);
        press(confirm, R.id.num4, R.id.num3, R.id.num2, R.id.num2, R.id.next);
        assertEquals(ShadowToast.getTextOfLatestToast(), confirm.getString(R.string.pin_not_mathcing));
        assertNull(prefs.getString(SettingKeys.pin, null));
        press(confirm, R.id.clear, R.id.num4, R.id.num3, R.id.num2, R.id.num1, R.id.next);
        assertEquals("4321", prefs.getString(SettingKeys.pin, null));
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // The confirm result is handed to the first screen by hand; that screen then finishes, and
        // its own result code is passed on to main.
        shadowOf(first).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
        main.onActivityResult(pinScreen.requestCode, shadowOf(first).getResultCode(), null);
        assertEquals("pin", prefs.getString(SettingKeys.lockType, null));
        assertTrue(((TextView) main.findViewById(R.id.lock_type)).getText().toString().endsWith("pin"));
    }

    @Test
    public void pinDotsFollowTheEntryAndClearEmptiesThem() {
        PinLockActivity pin = start(PinLockActivity.class, open(main, R.id.set_pin));
        press(pin, R.id.num1, R.id.num2);
        // After two digits the second dot is filled and the third still empty.
        assertEquals(R.drawable.icon_rect_fill_black, shadowOf(((ImageView) pin.findViewById(R.id.pin2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_rect_black, shadowOf(((ImageView) pin.findViewById(R.id.pin3)).getDrawable()).getCreatedFromResId());
        // A fifth digit gives the same toast as too few digits, and clear empties the first dot
        // again.
        press(pin, R.id.num3, R.id.num4, R.id.num5);
        assertEquals(ShadowToast.getTextOfLatestToast(), pin.getString(R.string.pin_should_have_four_numbers));
        press(pin, R.id.clear);
        assertEquals(R.drawable.icon_rect_black, shadowOf(((ImageView) pin.findViewById(R.id.pin1)).getDrawable()).getCreatedFromResId());
    }

    /** Draws a pattern through the given cells (row * 3 + column) with touch events. */
    static void draw(PatternView view, int... cells) {
        // A view that was never laid out has width 0, so the whole tree is measured and laid out
        // at 480x800 first; without it every touch point would fall on the padding corner.
        if (view.getWidth() == 0) {
            View root = view.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 5, for example, is column 2 and row 1, so the touch lands at padding plus 2.5
            // cell widths across and 1.5 cell heights down.
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * cellWidth;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * cellHeight;
            // The first cell gets DOWN and the rest MOVE, with event times one millisecond apart;
            // UP follows at the last point, so a single cell gives DOWN and UP at one spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Native graphics, so that drawing the PatternView into a bitmap yields real pixels for the
     * colour checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void patternSetInTwoPassesUnlocksTheOverlay() {
        ShadowActivity.IntentForResult patternScreen = openForResult(R.id.set_pattern);
        PatternLockActivity first = start(PatternLockActivity.class, patternScreen.intent);
        ((CheckBox) first.findViewById(R.id.stealth)).performClick();
        assertTrue(prefs.getBoolean(SettingKeys.stealth, false));
        // Three cells are refused with a toast as soon as they are drawn, and next then starts
        // nothing.
        draw(first.findViewById(R.id.patternLockView), 0, 1, 2);
        assertEquals(ShadowToast.getTextOfLatestToast(), first.getString(R.string.please_select_atleast_4_points));
        press(first, R.id.next);
        assertNull(shadowOf(first).getNextStartedActivity());
        draw(first.findViewById(R.id.patternLockView), 0, 1, 2, 5);
        press(first, R.id.next);
        Intent confirmIntent = shadowOf(first).getNextStartedActivity();

        PatternLockActivity confirm = start(PatternLockActivity.class, confirmIntent);
        // The confirm pass with 0, 3, 6, 7 differs from 0, 1, 2, 5, so a mismatch toast shows and
        // no pattern is stored.
        draw(confirm.findViewById(R.id.patternLockView), 0, 3, 6, 7);
        press(confirm, R.id.next);
        assertEquals(ShadowToast.getTextOfLatestToast(), confirm.getString(R.string.pattern_not_mathcing));
        assertNull(prefs.getString(SettingKeys.pattern, null));
        draw(confirm.findViewById(R.id.patternLockView), 0, 1, 2, 5);
        press(confirm, R.id.next);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        shadowOf(first).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        // As in the PIN test, the first screen's result code is what main receives, and it sets
        // the lock type to pattern.
        main.onActivityResult(patternScreen.requestCode, shadowOf(first).getResultCode(), null);
        assertEquals("pattern", prefs.getString(SettingKeys.lockType, null));

        // A cancelled PIN screen leaves the lock type.
        main.onActivityResult(openForResult(R.id.set_pin).requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("pattern", prefs.getString(SettingKeys.lockType, null));

        // Out of stealth mode, so that the overlay shows the drawn pattern.
        prefs.edit().putBoolean(SettingKeys.stealth, false).commit();
        // Starting the service with a number extra adds its window; the window manager shadow
        // lists the added views, and the test takes the last one as the overlay.
        ServiceController<MyService2> lock = Robolectric.buildService(MyService2.class,
                new Intent().putExtra("number", "5550000")).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(lock.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        View overlay = windows.get(windows.size() - 1);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.pattern).getVisibility());
        // A wrong pattern on the overlay leaves the service running.
        draw(overlay.findViewById(R.id.patternLockView), 0, 3, 6, 7);
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
        // The wrong pattern shows in its own colour; an untouched dot is light on the dark background.
        PatternView patternView = overlay.findViewById(R.id.patternLockView);
        Bitmap drawn = Bitmap.createBitmap(patternView.getWidth(), patternView.getHeight(), Bitmap.Config.ARGB_8888);
        patternView.draw(new Canvas(drawn));
        // A sixth of the width and height is the middle of the top-left cell, which the wrong
        // pattern passed through; five sixths is the bottom-right cell, which it missed, as long
        // as the padding is small.
        int wrong = drawn.getPixel(patternView.getWidth() / 6, patternView.getHeight() / 6);
        int untouched = drawn.getPixel(patternView.getWidth() * 5 / 6, patternView.getHeight() * 5 / 6);
        assertEquals(Integer.toHexString(untouched), 0xff, Color.alpha(untouched));
        assertTrue(Integer.toHexString(untouched), Color.red(untouched) > 200 && Color.green(untouched) > 200 && Color.blue(untouched) > 200);
        assertEquals(Integer.toHexString(wrong), 0xff, Color.alpha(wrong));
        // A colour such as 0xFFFF4444 passes: red 255 is above 200 and green 68 is below 195.
        assertTrue(Integer.toHexString(wrong), Color.red(wrong) > 200 && Color.green(wrong) < Color.red(wrong) - 60);
        // The pattern stored in the confirm pass stops the service.
        draw(overlay.findViewById(R.id.patternLockView), 0, 1, 2, 5);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void scheduleStoresStartThenEndTime() {
        ScheduleActivity schedule = start(ScheduleActivity.class, open(main, R.id.schedule));
        TimePicker picker = schedule.findViewById(R.id.stime);
        // The picker starts on the start time; set then moves it to the end time, showing hour 23.
        picker.setHour(9);
        picker.setMinute(5);
        press(schedule, R.id.set);
        assertEquals(schedule.getString(R.string.end_timing), ((TextView) schedule.findViewById(R.id.title)).getText().toString());
        assertEquals(23, (int) picker.getHour());
        // Back goes from the end time to the start time, brings back the entered 9:05, and does
        // not close the screen.
        schedule.onBackPressed();
        assertEquals(schedule.getString(R.string.start_timing), ((TextView) schedule.findViewById(R.id.title)).getText().toString());
        assertEquals(9, (int) picker.getHour());
        assertFalse(schedule.isFinishing());

        press(schedule, R.id.set);
        picker.setHour(17);
        picker.setMinute(30);
        press(schedule, R.id.set);
        // The start time is stored with 00 seconds and the end time with 59 seconds, and the
        // second set closes the screen.
        assertEquals("09:05:00", prefs.getString("stime", null));
        assertEquals("17:30:59", prefs.getString("etime", null));
        assertTrue(schedule.isFinishing());
    }
}
