package com.velrelor.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of loaded bitmaps, sized in kilobytes to an eighth of the heap.
 */
class Cache extends LruCache<String, Bitmap> {

    Cache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
