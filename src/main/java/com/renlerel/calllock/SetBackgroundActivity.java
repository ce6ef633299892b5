/*
 * Lets the user choose a background, either one of six bundled drawables or a gallery photo
 * cropped to the screen's shape, and previews the choice before saving it. selectedIndex holds the
 * choice: 0 to 5 point into backgrounds, and backgrounds.length (6) means a custom image whose
 * file path is in imagePath. A gallery pick goes through a permission check, then the picker
 * (request 0), then a crop (request 10) whose result sets the custom choice. Pressing set stores
 * "bgpos" in the preferences, plus "bgimgpath" for a custom image, and returns RESULT_OK with a
 * "bgchange" flag.
 */
package com.renlerel.calllock;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renlerel.img.crop.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backgroundImage, bgThumb1, bgThumb2, bgThumb3, bgThumb4, bgThumb5, bgThumb6;
    ImageView galleryButton;

    Button cancelButton, setBgButton;


    SharedPreferences prefs;

    App app;
    private AdHelper ad;


    /**
     * Order must match the bg1 to bg6 cases in onClick, because selectedIndex 0 to 5 indexes this
     * array and is saved as "bgpos".
     */
    int[] backgrounds = {R.drawable.bg, R.drawable.wall2, R.drawable.wall3, R.drawable.wall4, R.drawable.wall5, R.drawable.wall6};
    /**
     * Ranges from 0 to backgrounds.length; the top value stands for the custom image.
     */
    int selectedIndex;
    /**
     * File of the custom image; set only from a crop result or from "bgimgpath" in onCreate.
     */
    private String imagePath;

    /**
     * Before API 23 permissions are granted at install, so there is nothing to check at run time.
     */
    private boolean hasPermission(String perm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
        } else {
            return true;
        }

    }


    /**
     * Three kinds of result arrive here. Request 10 with result code 10 carries a file path in
     * "data". Request 10 with any other result code carries a bitmap in "data". Either marks the
     * gallery choice. Request 0 is the gallery pick, which then starts a crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Main Activity", "On Activity Result");
        // A picker or crop that returns no intent ends handling here.
        if (data == null) {
            return;
        }
        if (requestCode == 10 && resultCode == 10) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Log.d("path", bundle.getString("data"));
                imagePath = bundle.getString("data");
                // This is 6, the custom-image marker.
                selectedIndex = backgrounds.length;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
                backgroundImage.setImageBitmap(bitmap);
                // Scaled to the first thumbnail's size, so the gallery button shows the picked
                // image at thumbnail size.
                bitmap = Bitmap.createScaledBitmap(bitmap, bgThumb1.getWidth(), bgThumb1.getHeight(), true);
                galleryButton.setImageBitmap(bitmap);
            }
            return;
        } else if (requestCode == 10) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // The bitmap sits in the "data" extra because the system crop was asked for
                // "return-data".
                Bitmap bitmap = bundle.getParcelable("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
                backgroundImage.setImageBitmap(bitmap);
                // The bitmap goes to a file of its own, whose path set_bg stores as "bgimgpath".
                try (FileOutputStream out = new FileOutputStream(imagePath = File.createTempFile("crop", ".jpg", getFilesDir()).getPath())) {
                    bytes.writeTo(out);
                    // selectedIndex changes only if the write succeeds, but imagePath has already
                    // been assigned once the temp file was created.
                    selectedIndex = backgrounds.length;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Uri selectedImage = null;
        try {
            // Only a successful gallery pick yields a URI; any other request code or result falls
            // through to the early return below.
            if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
                Log.d("Main Activity", "Gallery");
                selectedImage = data.getData();

            }
            if (selectedImage == null) {
                Log.d("Main Activity", "Back");
                return;
            }
            Log.d("Main Activity", "Out");
            // Reads the picked image's file path from MediaStore's DATA column; both croppers take
            // that path.
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // This local hides the field, so the gallery file's path is not kept; the field
            // changes only when the crop result arrives.
            String imagePath;
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                imagePath = cursor.getString(columnIndex);
                Log.d("Main Activity", imagePath);
            } finally {
                cursor.close();
            }

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The crop uses the screen size in pixels for both the aspect ratio and the output
            // size. A 1080 by 1920 screen asks for a 1080:1920 crop returned at 1080 by 1920
            // pixels.
            int targetHeight = metrics.heightPixels;
            int targetWidth = metrics.widthPixels;
            try {
                final Intent intent = new Intent("com.android.camera.action.CROP");
                // Naming an exact class makes startActivityForResult throw
                // ActivityNotFoundException where that app is missing, which sends control to the
                // catch below.
                intent.setClassName("com.android.camera", "com.android.camera.CropImage");
                intent.setData(Uri.fromFile(new File(imagePath)));
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", targetWidth);
                intent.putExtra("aspectY", targetHeight);
                intent.putExtra("outputX", targetWidth);
                intent.putExtra("outputY", targetHeight);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                // Both croppers answer with request code 10, which the branches at the top of this
                // method handle.
                startActivityForResult(intent, 10);
            } catch (Exception e) {
                e.printStackTrace();

                // fall back to the bundled cropper when the system one is unavailable
                final Intent intent = new Intent(this, CropImage.class);
                // This cropper receives both the content URI and the file path.
                intent.putExtra("uri", selectedImage);
                intent.putExtra("image-path", imagePath);
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", targetWidth);
                intent.putExtra("aspectY", targetHeight);
                intent.putExtra("outputX", targetWidth);
                intent.putExtra("outputY", targetHeight);
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent, 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Main Activity", "Exception");
        }
    }

    /**
     * Thumbnail taps only update the preview and selectedIndex; nothing is saved until set_bg is
     * pressed.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bg1:
                selectedIndex = 0;
                backgroundImage.setImageResource(R.drawable.bg);
                break;
            case R.id.bg2:
                selectedIndex = 1;
                backgroundImage.setImageResource(R.drawable.wall2);
                break;
            case R.id.bg3:
                selectedIndex = 2;
                backgroundImage.setImageResource(R.drawable.wall3);
                break;
            case R.id.bg4:
                selectedIndex = 3;
                backgroundImage.setImageResource(R.drawable.wall4);
                break;
            case R.id.bg5:
                selectedIndex = 4;
                backgroundImage.setImageResource(R.drawable.wall5);
                break;
            case R.id.bg6:
                selectedIndex = 5;
                backgroundImage.setImageResource(R.drawable.wall6);
                break;
            case R.id.gallery:
                // On API 23 and up without the permission, the request goes out with code 2, and
                // onRequestPermissionsResult opens the picker once it is granted.
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The gallery choice is marked only when the cropped image arrives through
                    // onActivityResult, so coming back without one keeps the earlier choice.
                    try {
                        Log.d("Main Activity", "Gallery");
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, 0);
                        Log.d("Main Activity", "Gallery Call Ended");
                    } catch (Exception ex) {

                    }


                } else {
                    askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                }
                break;
            case R.id.set_bg:
                // The result is set before finish so the caller receives it. finish only schedules
                // the close, so the lines after it still run and the preferences are written.
                Intent intent = new Intent();
                intent.putExtra("bgchange", true);
                setResult(RESULT_OK, intent);
                finish();
                ad.showInterstitialAd();
                prefs.edit().putInt("bgpos", selectedIndex).commit();
                // For a bundled image the old "bgimgpath" stays stored, but onCreate ignores it
                // because "bgpos" is below 6.
                if (selectedIndex == backgrounds.length) {
                    prefs.edit().putString("bgimgpath", imagePath).commit();
                }
                break;
            case R.id.bg_cancel:
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        app = App.getInstance();

        prefs = app.getPreferences();
        // Restores the last saved choice so the preview starts from it.
        selectedIndex = prefs.getInt("bgpos", 0);

        backgroundImage = (ImageView) findViewById(R.id.bg_image);
        // A custom choice without a saved path falls back to the first bundled image and index 0.
        if (selectedIndex >= backgrounds.length) {
            imagePath = prefs.getString("bgimgpath", "");
            if (!imagePath.equals("")) {
                backgroundImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            } else {
                backgroundImage.setImageResource(backgrounds[0]);
                selectedIndex = 0;
            }
        } else {
            backgroundImage.setImageResource(backgrounds[selectedIndex]);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setBgButton = (Button) findViewById(R.id.set_bg);
        cancelButton = (Button) findViewById(R.id.bg_cancel);
        bgThumb1 = (ImageView) findViewById(R.id.bg1);
        bgThumb2 = (ImageView) findViewById(R.id.bg2);
        bgThumb3 = (ImageView) findViewById(R.id.bg3);
        bgThumb4 = (ImageView) findViewById(R.id.bg4);
        bgThumb5 = (ImageView) findViewById(R.id.bg5);
        bgThumb6 = (ImageView) findViewById(R.id.bg6);
        galleryButton = (ImageView) findViewById(R.id.gallery);

        bgThumb1.setOnClickListener(this);
        bgThumb2.setOnClickListener(this);
        bgThumb3.setOnClickListener(this);
        bgThumb4.setOnClickListener(this);
        bgThumb5.setOnClickListener(this);
        bgThumb6.setOnClickListener(this);
        setBgButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        RelativeLayout ad_container=(RelativeLayout)findViewById(R.id.banner_container);
        ad=new AdHelper(this);
        ad.showBanner(ad_container, AdConfig.fbPlacementIdOne,AdConfig.adUnitIdTwo,false);
        // The interstitial is loaded here and shown when set_bg is pressed; this listener does
        // nothing with the load outcome.
        ad.requestInterstitial(AdConfig.adUnitIdOne, true, new AdHelper.AdLoadListener() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onLoadFailed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    /**
     * Request code 2 is the storage request sent from onClick. When it is granted, the picker
     * opens as if the gallery button had been pressed again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                Log.d("Main Activity", "Gallery");
                Intent i = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 0);
                Log.d("Main Activity", "Gallery Call Ended");
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Called only after hasPermission returned false, which happens only on API 23 and up, where
     * requestPermissions exists.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void askPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);

    }
}
