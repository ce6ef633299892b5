package com.renlerel.img.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renlerel.calllock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops a picked image to aspectX:aspectY, taking the largest centred part, scales it to outputX
 * by outputY and saves it as a JPEG. Save finishes with result code 10 and the file's path in
 * "data"; Cancel finishes with RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {
    Bitmap bitmap;
    int aspectX, aspectY, outputX, outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Bundle extras = getIntent().getExtras();
        aspectX = extras.getInt("aspectX");
        aspectY = extras.getInt("aspectY");
        outputX = extras.getInt("outputX");
        outputY = extras.getInt("outputY");
        String path = extras.getString("image-path");
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            try {
                bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream((Uri) extras.getParcelable("uri")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(bitmap);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    void save() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The largest part with the asked aspect: full height when the image is wider, else full width.
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            cropWidth = (int) ((long) height * aspectX / aspectY);
        } else {
            cropHeight = (int) ((long) width * aspectY / aspectX);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        // Each crop gets a file of its own, so that the file a saved background points at stays.
        File file;
        try (FileOutputStream out = new FileOutputStream(file = File.createTempFile("crop", ".jpg", getFilesDir()))) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(10, new Intent().putExtra("data", file.getAbsolutePath()));
        finish();
    }
}
