/*
 * Stand-in for the device's media index (MediaStore's provider, authority "media"), which
 * Robolectric does not have. Tests and the start register it with
 * Robolectric.setupContentProvider(MediaIndex.class, "media"); the app's manifest does not. Each
 * query scans the real image files (.../images/media) or audio files (.../audio/media) under
 * external storage into an in-memory database and runs the caller's own projection, selection,
 * arguments and sort order on it. Managed queries go through the same resolver.
 */
package trinity.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

public class MediaIndex extends ContentProvider {
    static final String IMAGES = "jpg|jpeg|png";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = uri.getPath().contains("/audio/") ? "audio" : "images";
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        scan(db, table, Environment.getExternalStorageDirectory(), table.equals("audio") ? MediaFiles.AUDIO : IMAGES);
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    private static void scan(SQLiteDatabase db, String table, File dir, String extensions) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (file.isDirectory()) {
                scan(db, table, file, extensions);
            } else if (dot > 0 && name.substring(dot + 1).toLowerCase().matches(extensions)) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("title", name.substring(0, dot));
                row.put("datetaken", file.lastModified());
                // As on the device: the folder's lower-cased path hashed, and its name.
                row.put("bucket_id", dir.getAbsolutePath().toLowerCase().hashCode());
                row.put("bucket_display_name", dir.getName());
                db.insert(table, null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
