package com.velrelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a request on the calling thread: memory cache first, otherwise decode, transform and cache.
 */
abstract class BaseBitmapLoader {

    final ImageLoader dispatcher;
    final Downloader downloader;
    final Cache cache;
    final Stats stats;
    final Transformer transformer;

    BaseBitmapLoader(ImageLoader dispatcher, Downloader downloader, Cache cache, Stats stats,
                     Transformer transformer) {
        this.dispatcher = dispatcher;
        this.downloader = downloader;
        this.cache = cache;
        this.stats = stats;
        this.transformer = transformer;
    }

    abstract Bitmap decodeRequest(Request request) throws Exception;

    abstract ImageLoader.Source getLoadFrom();

    /**
     * Hands the bitmap, or null on failure, to the dispatcher.
     */
    void load(Request request) {
        String key = request.key();
        Bitmap bitmap = cache.get(key);
        ImageLoader.Source source = ImageLoader.Source.MEMORY;
        if (bitmap != null) {
            stats.hits.incrementAndGet();
        } else {
            stats.misses.incrementAndGet();
            source = getLoadFrom();
            try {
                bitmap = decodeRequest(request);
                if (bitmap != null) {
                    bitmap = transformer.transform(request, bitmap);
                    cache.put(key, bitmap);
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        dispatcher.deliver(request, bitmap, source);
    }

    /**
     * Sets the largest power-of-two sample size that keeps both dimensions at least the target,
     * and turns inJustDecodeBounds off so the options can decode.
     */
    void calculateInSampleSize(int targetWidth, int targetHeight, BitmapFactory.Options options) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= targetWidth
                && options.outHeight / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }
}
