package trinity.football;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.ads.client.AdClient;
import com.velrelor.image.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import trinity.football.config.AdPreferences;
import trinity.football.config.FrameCatalog;
import trinity.football.trinitygallery.SelectedPhoto;
import trinity.football.trinitygallery.SelectionLimit;
import trinity.football.trinitylovevideomaker.PlayerHolder;
import trinity.football.trinitylovevideomaker.TrinityPhotoToVideoActivity;
import trinity.host.MediaFiles;
import trinity.host.MediaIndex;

/** Starts each test as a new process would: the app's static state cleared, the media index registered. */
public final class AppState {
    public static void reset() throws Exception {
        FrameCatalog.selectedIndex = -1;
        FrameCatalog.musicChosen = false;
        FrameCatalog.chosenMusicPath = null;
        FrameCatalog.textStyles.clear();
        FrameCatalog.paths.clear();
        FrameCatalog.galleryItems.clear();
        FrameCatalog.videoItems.clear();
        SelectionLimit.selectedCount = 0;
        SelectionLimit.maxCount = 100;
        AdClient.ads.clear();
        AdClient.apps.clear();
        AdClient.revenueSettings.clear();
        AdClient.clicks.clear();
        for (Class<?> c : new Class<?>[]{AdPreferences.class, PlayerHolder.class, ImageLoader.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.setupContentProvider(MediaIndex.class, "media");
    }

    /** Writes a w x h JPEG of one colour (0: left transparent) to name under external storage. */
    public static File photo(String name, int w, int h, int color, int quality) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, quality, o);
        }
        return f;
    }

    /**
     * Opens the editor with the photos picked as the gallery leaves them (the first picked
     * firstPicks times, the others once) and waits for its loading task.
     */
    public static ActivityController<TrinityPhotoToVideoActivity> editor(int firstPicks, File... photos) throws Exception {
        for (File f : photos) {
            SelectedPhoto s = new SelectedPhoto();
            s.path = f.getPath();
            s.count = FrameCatalog.galleryItems.isEmpty() ? firstPicks : 1;
            FrameCatalog.galleryItems.add(s);
            for (int j = 0; j < s.count; j++)
                FrameCatalog.paths.add(s.path);
        }
        ActivityController<TrinityPhotoToVideoActivity> c = Robolectric.buildActivity(TrinityPhotoToVideoActivity.class).setup();
        Field f = TrinityPhotoToVideoActivity.class.getDeclaredField("previewLoader");
        f.setAccessible(true);
        ((AsyncTask<?, ?, ?>) f.get(c.get())).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Runs a host command such as Debian's ffmpeg; it must exit 0. Returns its output, trimmed. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String s = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return s;
    }

    public static String probe(String f, String what) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", what, "-of", "csv=p=0", f);
    }

    /** Writes secs seconds of a sine tone to f and adds it to the media index. */
    public static File song(File f, int secs) throws Exception {
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=" + secs, f.getPath());
        MediaFiles.register(f);
        return f;
    }
}
