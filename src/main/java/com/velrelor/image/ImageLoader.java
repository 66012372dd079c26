package com.velrelor.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs, files and resources on a background pool and delivers them on the main
 * thread. One instance per process.
 */
public class ImageLoader {

    /**
     * Where a delivered bitmap came from.
     */
    public enum Source {
        MEMORY, DISK, NETWORK
    }

    private static ImageLoader instance;

    private final NetworkThreadPool pool = new NetworkThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseBitmapLoader fileLoader;
    private final BaseBitmapLoader networkLoader;
    private final BaseBitmapLoader resourceLoader;

    /**
     * Key of the last request made for each view, so a recycled view only shows its latest image.
     * Touched on the main thread only.
     */
    final Map<ImageView, String> views = new WeakHashMap<>();

    public static synchronized ImageLoader get(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private ImageLoader(Context context) {
        Downloader downloader = new Downloader();
        Cache cache = new Cache();
        Stats stats = new Stats();
        Transformer transformer = new Transformer();
        fileLoader = new FileBitmapLoader(this, downloader, cache, stats, transformer);
        networkLoader = new NetworkBitmapLoader(this, downloader, cache, stats, transformer);
        resourceLoader = new ResourceBitmapLoader(context, this, downloader, cache, stats,
                transformer);

        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        pool.updatePoolSize(connectivityManager.getActiveNetworkInfo());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pool.updatePoolSize(connectivityManager.getActiveNetworkInfo());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Request load(String url) {
        return new Request(this, 0, null, url);
    }

    public Request load(File file) {
        return new Request(this, 0, file, null);
    }

    public Request load(int resourceId) {
        return new Request(this, resourceId, null, null);
    }

    /**
     * Runs the request on the pool with the loader for its source.
     */
    void submit(final Request request) {
        final BaseBitmapLoader loader = request.url != null ? networkLoader
                : request.file != null ? fileLoader : resourceLoader;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                loader.load(request);
            }
        });
    }

    /**
     * Posts the result to the request's target on the main thread; a null bitmap is a failure.
     */
    void deliver(final Request request, final Bitmap bitmap, final Source source) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    request.target.onImageLoaded(bitmap, source);
                } else {
                    request.target.onLoadFailed();
                }
            }
        });
    }
}
