package trinity.football.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import trinity.apps.fifafootballvideomaker.R;

/**
 * Device checks, bitmap scaling and the app's folders on external storage: the video folder is
 * named after the app (as the editor's onCreate makes it), the numbered frames for ffmpeg go in its
 * "images" subfolder.
 */
public class AppUtils {
    private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True only when there is at least one result and every one is granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Scales an image made for a screen width pixels wide to this screen's width.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int width) {
        float f = getScreenWidth(context) / (float) width;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)),
                Math.max(1, Math.round(bitmap.getHeight() * f)), true);
    }

    /**
     * The photo scaled to fit a black square as wide as the screen, centred.
     */
    public static Bitmap fitToSquare(Bitmap bitmap, Context context, Activity activity) {
        if (bitmap == null) {
            return null;
        }
        int size = getScreenWidth(context);
        float f = Math.min(size / (float) bitmap.getWidth(), size / (float) bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * f), h = Math.round(bitmap.getHeight() * f);
        Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, null, new Rect((size - w) / 2, (size - h) / 2,
                (size + w) / 2, (size + h) / 2), PAINT);
        return square;
    }

    /**
     * Stretches a frame or overlay to the square preview, as wide as the screen.
     */
    public static Bitmap scaleToScreen(Bitmap bitmap, Context context) {
        int size = getScreenWidth(context);
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
        int size = getScreenWidth(context) / 5;
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    /**
     * Each non-null layer drawn over a copy of the photo, scaled to the photo's size.
     */
    public static Bitmap mergeLayers(Bitmap photo, Bitmap overlay, Bitmap frame, Bitmap stickers) {
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());
        for (Bitmap layer : new Bitmap[]{overlay, frame, stickers}) {
            if (layer != null) {
                canvas.drawBitmap(layer, null, rect, PAINT);
            }
        }
        return result;
    }

    /**
     * The folder the editor makes: the app's name under external storage.
     */
    public static String getVideoDirectory(Context context) {
        String name = context.getString(R.string.app_name);
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }

    /**
     * The .mp4 names (not paths) in the video folder, sorted.
     */
    public static List<String> getSavedVideos(Context context) {
        List<String> names = new ArrayList<String>();
        String[] files = new File(getVideoDirectory(context)).list();
        if (files != null) {
            for (String name : files) {
                if (name.endsWith(".mp4")) {
                    names.add(name);
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * The highest n among the VID_n.mp4 videos, 0 when there are none, so that VID_(n + 1) is a
     * new name even after a delete.
     */
    public static int getVideoCount(Context context) {
        int count = 0;
        for (String name : getSavedVideos(context)) {
            if (name.matches("VID_\\d+\\.mp4")) {
                count = Math.max(count, Integer.parseInt(name.substring(4, name.length() - 4)));
            }
        }
        return count;
    }

    public static String getImageDir(Context context) {
        return getVideoDirectory(context) + "/images";
    }

    /**
     * Makes the frames folder and empties it: ffmpeg reads IMG_000.jpg onward until one is
     * missing, so frames of an earlier, longer video must not stay.
     */
    public static void prepareImageDir(Context context) {
        File dir = new File(getImageDir(context));
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Writes IMG_<name>.jpg into the frames folder.
     */
    public static void saveImage(Bitmap bitmap, String name, Context context) {
        save(bitmap, new File(getImageDir(context), "IMG_" + name + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    /**
     * Saves the bitmap as <name>.png in the app's cache folder and returns its path.
     */
    public static String saveBitmap(Bitmap bitmap, String name, Context context) {
        File file = new File(context.getCacheDir(), name + ".png");
        save(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getAbsolutePath();
    }

    private static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, 95, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
