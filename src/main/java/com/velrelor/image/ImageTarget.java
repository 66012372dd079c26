package com.velrelor.image;

import android.graphics.Bitmap;

/**
 * Receives the result of a load on the main thread.
 */
public interface ImageTarget {

    void onImageLoaded(Bitmap bitmap, ImageLoader.Source source);

    void onLoadFailed();
}
