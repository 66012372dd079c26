/*
 * Decodes a bitmap from the resource id carried by a Request and reports disk as its source. When
 * the request has a target size, one decode reads only the bounds, calculateInSampleSize works
 * from those bounds and the target, and a second decode uses the resulting options.
 */
package com.velrelor.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class ResourceBitmapLoader extends BaseBitmapLoader {

    private final Context context;

    ResourceBitmapLoader(Context context, ImageLoader dispatcher, Downloader downloader, Cache cache,
                         Stats stats, Transformer transformer) {
        super(dispatcher, downloader, cache, stats, transformer);
        this.context = context;
    }

    @Override
    Bitmap decodeRequest(Request request) {
        return decodeResource(context.getResources(), request);
    }

    @Override
    ImageLoader.Source getLoadFrom() {
        return ImageLoader.Source.DISK;
    }

    private Bitmap decodeResource(Resources resources, Request request) {
        final int id = request.resourceId;
        BitmapFactory.Options options = null;
        // Without a target size, options stays null and the resource is decoded at its full size.
        if (request.hasSize()) {
            // First pass reads only the bounds to pick a sample size.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, id, options);
            calculateInSampleSize(request.targetWidth, request.targetHeight, options);
        }
        return BitmapFactory.decodeResource(resources, id, options);
    }
}
