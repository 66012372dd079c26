package trinity.football;

import com.ads.client.AdClient;
import com.velrelor.image.ImageLoader;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import trinity.football.config.AdPreferences;
import trinity.football.config.FrameCatalog;
import trinity.football.trinitygallery.SelectionLimit;
import trinity.football.trinitylovevideomaker.PlayerHolder;
import trinity.host.MediaIndex;

/** Starts each test as a new process would: the app's static state cleared, the media index registered. */
public final class AppState {
    public static void reset() throws Exception {
        FrameCatalog.selectedIndex = -1;
        FrameCatalog.isBusy = false;
        FrameCatalog.currentPath = null;
        FrameCatalog.items.clear();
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
}
