/*
 * Installs a prebuilt SQLite file named "lock" from the app's assets into the app's databases
 * directory and opens it. createDatabase must run before openDatabase. It copies the asset only
 * when no file exists yet; without it, openDatabase with CREATE_IF_NECESSARY would open a fresh
 * empty file at the same path.
 */
package com.renlerel.calllock;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String logTag = "DataBaseHelper";

    /**
     * Static and filled in by the constructor, so a helper must be constructed before the
     * path-based methods are used.
     */
    private static String databasePath = "";
    private static String databaseName = "lock";
    private SQLiteDatabase database;
    private final Context context;

    public DatabaseHelper(Context ctx) {
        super(ctx, databaseName, null, 1);


        // API 17 and later read the data directory from ApplicationInfo; older releases build the
        // usual /data/data path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            databasePath = ctx.getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = "/data/data/" + ctx.getPackageName() + "/databases/";
        }

        this.context = ctx;
    }

    private boolean databaseExists() {
        File databaseFile = new File(databasePath + databaseName);
        return databaseFile.exists();
    }

    private void copyDatabaseFromAssets() throws IOException {

        InputStream myInput = context.getAssets().open(databaseName);

        String outFileName = databasePath + databaseName;
        Log.d("", "outfile=" + outFileName);

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Copies in 1 KB chunks until read reports the end of the stream.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }

    public void createDatabase() throws IOException {

        boolean dbExist = databaseExists();

        if (dbExist) {
            //do nothing - database already exist
        } else {
            // Opening and closing through the helper creates the databases directory and a
            // placeholder file, so the FileOutputStream has a directory to write into; the copy
            // then overwrites that file.
            this.getReadableDatabase();
            this.close();

            try {
                copyDatabaseFromAssets();
                Log.e(logTag, "createDatabase database created");
            } catch (IOException e) {
                // A failed copy surfaces as an Error, not an IOException.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public boolean openDatabase() throws SQLException {

        String path = databasePath + databaseName;

        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database != null;
    }

    // onCreate() is called by the framework, if the database doesn't exist
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public synchronized void close() {

        // Closes the handle from openDatabase as well as the helper's own connection.
        if (database != null) {
            database.close();
        }

        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        File dbFile = new File(databasePath + databaseName);
        dbFile.delete();
    }
}
