/*
 * Decodes a local image file on the pool thread for BaseBitmapLoader.load, which then transforms
 * and caches the result. With a target size it reads the file twice: once for bounds only, then
 * again at the reduced sample size.
 */
package com.velrelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes bitmaps from request.file and reports DISK as the load source.
 */
class FileBitmapLoader extends BaseBitmapLoader {

    FileBitmapLoader(ImageLoader dispatcher, Downloader downloader, Cache cache, Stats stats,
                     Transformer transformer) {
        super(dispatcher, downloader, cache, stats, transformer);
    }

    @Override
    Bitmap decodeRequest(Request request) {
        String path = request.file.getPath();
        BitmapFactory.Options options = null;
        if (request.hasSize()) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this fills outWidth and outHeight without allocating
            // pixels.
            BitmapFactory.decodeFile(path, options);
            calculateInSampleSize(request.targetWidth, request.targetHeight, options);
        }
        // Null options decode at full size; a file that cannot be decoded gives null, which load
        // reports as a failure.
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    ImageLoader.Source getLoadFrom() {
        return ImageLoader.Source.DISK;
    }
}
