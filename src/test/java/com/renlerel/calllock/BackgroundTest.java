/*
 * Robolectric tests that open the background screen from MainActivity and check the stored
 * preferences and the background of the lock window MyService2 adds. One test picks a built-in
 * image. The other passes a generated picture through the gallery pick and the bundled CropImage,
 * then checks the JPEG's size and colour. It then checks that a cancelled screen keeps the old
 * background and that a bitmap returned directly is accepted. Native graphics mode makes bitmaps
 * hold real pixels.
 */
package com.renlerel.calllock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renlerel.img.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The lock background, from a built-in image or a cropped gallery image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {

    /** Test helper: the media provider's answer for a picked image, its file path. */
    public static class FakeMedia extends FakeContacts {
        /**
         * Static because Robolectric creates the provider instance, so the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row with the stored path in the DATA column, whatever the
            // uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Start.openMain();
    }

    SetBackgroundActivity openBackground() {
        main.findViewById(R.id.background).performClick();
        // Builds the background screen from the intent the button started and runs it up to
        // resumed.
        return Robolectric.buildActivity(SetBackgroundActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    Drawable lockBackground() {
        MyService2 lock = Robolectric.buildService(MyService2.class, new Intent().putExtra("number", "5550000")).create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(lock.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The newest view added to the window manager is taken as the lock window.
        return windows.get(windows.size() - 1).findViewById(R.id.parent).getBackground();
    }

    @Test
    public void builtInBackgroundIsStoredAndShownOnTheLock() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SetBackgroundActivity screen = openBackground();
        // Per the asserts, bg3 is stored as position 2 and shown as wall3.
        screen.findViewById(R.id.bg3).performClick();
        // Back from the gallery with no picture: the built-in choice stays.
        screen.findViewById(R.id.gallery).performClick();
        screen.onActivityResult(0, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.set_bg).performClick();
        assertEquals(2, App.getInstance().getPreferences().getInt("bgpos", 0));
        assertEquals(R.drawable.wall3, shadowOf(lockBackground()).getCreatedFromResId());
    }

    /** Picks the picture from the gallery; with no system cropper on this phone, the bundled one is asked to crop it. */
    ShadowActivity.IntentForResult pick(SetBackgroundActivity screen) {
        // Checking is off only for the pick, which nothing installed handles. Turned back on, an
        // unresolvable crop intent would fail as on a phone.
        shadowOf(main.getApplication()).checkActivities(false);
        screen.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main.getApplication()).checkActivities(true);
        // The content uri's authority "media" routes the lookup to FakeMedia.
        screen.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        return crop;
    }

    static void store(Bitmap picture, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void assertGreen(int pixel) {
        // The hex pixel is the failure message; the loose thresholds absorb JPEG colour error.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
    }

    @Test
    public void galleryImageIsCroppedStoredAndShownOnTheLock() throws Exception {
        // A picture in thirds: red, green, blue. A tall crop of its centre is all green.
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        // Only x 100 to 200 is repainted, so the middle third is green. CropImage takes a centred
        // width of 100·aspectX/aspectY when that is under 300. With aspect 1:2 that gives width
        // 50, x 125 to 175, all green.
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.GREEN);
        File file = new File(main.getFilesDir(), "picked.png");
        store(picture, file);
        FakeMedia.path = file.getPath();
        // Registers FakeMedia under authority "media" so the picked uri resolves to it.
        Robolectric.setupContentProvider(FakeMedia.class, "media");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SetBackgroundActivity screen = openBackground();
        ShadowActivity.IntentForResult crop = pick(screen);

        // Cancel changes nothing.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.discard).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());

        cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.save).performClick();
        Intent cropped = shadowOf(cropper).getResultIntent();
        // CropImage finishes a saved crop with code 10 and the file path in "data".
        assertEquals(10, shadowOf(cropper).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(cropped.getStringExtra("data"));
        assertEquals(crop.intent.getIntExtra("outputX", 0), result.getWidth());
        assertEquals(crop.intent.getIntExtra("outputY", 0), result.getHeight());
        // Opposite corners both green show the crop stayed inside the middle third.
        assertGreen(result.getPixel(0, 0));
        assertGreen(result.getPixel(result.getWidth() - 1, result.getHeight() - 1));

        screen.onActivityResult(crop.requestCode, 10, cropped);
        screen.findViewById(R.id.set_bg).performClick();
        // Per the asserts, the gallery choice is stored as position 6 with the crop's path beside
        // it.
        assertEquals(6, App.getInstance().getPreferences().getInt("bgpos", 0));
        assertEquals(cropped.getStringExtra("data"), App.getInstance().getPreferences().getString("bgimgpath", null));
        assertEquals(result.getWidth(), ((BitmapDrawable) lockBackground()).getBitmap().getWidth());

        // Another picture cropped, then the screen cancelled: the lock keeps the green one.
        picture.eraseColor(Color.BLUE);
        store(picture, file);
        screen = openBackground();
        crop = pick(screen);
        cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.save).performClick();
        screen.onActivityResult(crop.requestCode, 10, shadowOf(cropper).getResultIntent());
        // Cancelling the screen discards the blue crop, so the lock keeps the green one.
        screen.findViewById(R.id.bg_cancel).performClick();
        assertGreen(((BitmapDrawable) lockBackground()).getBitmap().getPixel(0, 0));

        // A system cropper's bitmap is stored in a file of its own and shown on the lock.
        screen = openBackground();
        // A system cropper returns the bitmap itself in "data" under request code 10. The 60 by 90
        // bitmap's width is then checked on the lock.
        screen.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(picture, 100, 0, 60, 90)));
        screen.findViewById(R.id.set_bg).performClick();
        assertEquals(60, ((BitmapDrawable) lockBackground()).getBitmap().getWidth());
    }
}
