/*
 * Downloads a request's URL with the shared Downloader and decodes the bytes on the pool thread
 * for BaseBitmapLoader.load. The whole body stays in memory, so a sized request can decode it
 * twice: once for bounds, then again at the sample size from calculateInSampleSize.
 */
package com.velrelor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Decodes bitmaps downloaded from request.url and reports NETWORK as the load source.
 */
class NetworkBitmapLoader extends BaseBitmapLoader {

    NetworkBitmapLoader(ImageLoader dispatcher, Downloader downloader, Cache cache, Stats stats,
                        Transformer transformer) {
        super(dispatcher, downloader, cache, stats, transformer);
    }

    @Override
    Bitmap decodeRequest(Request request) throws IOException {
        // An IOException here propagates to load, which catches it and delivers null.
        byte[] data = downloader.download(request.url);
        BitmapFactory.Options options = null;
        if (request.hasSize()) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            calculateInSampleSize(request.targetWidth, request.targetHeight, options);
        }
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    @Override
    ImageLoader.Source getLoadFrom() {
        return ImageLoader.Source.NETWORK;
    }
}
