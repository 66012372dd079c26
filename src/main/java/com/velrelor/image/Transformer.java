/*
 * Resizes a freshly decoded bitmap to the request's exact target size before BaseBitmapLoader.load
 * caches it; unsized requests pass through unchanged.
 */
package com.velrelor.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales a decoded bitmap to the request's target size, first cropping to the target aspect ratio
 * around the centre when centerCrop is set.
 */
class Transformer {

    Bitmap transform(Request request, Bitmap bitmap) {
        if (!request.hasSize()) {
            return bitmap;
        }
        int targetWidth = request.targetWidth;
        int targetHeight = request.targetHeight;
        int x = 0;
        int y = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (request.centerCrop) {
            // The aspect ratios are compared by cross-multiplying rather than dividing. A 400x200
            // source with a 100x100 target gives 40000 > 20000, so the source is wider and its
            // sides are cut.
            if (width * targetHeight > height * targetWidth) {
                // Continuing the example: cropWidth = 200*100/100 = 200 and x = (400-200)/2 = 100,
                // which keeps the middle 200x200.
                int cropWidth = height * targetWidth / targetHeight;
                x = (width - cropWidth) / 2;
                width = cropWidth;
            } else {
                int cropHeight = width * targetHeight / targetWidth;
                y = (height - cropHeight) / 2;
                height = cropHeight;
            }
        }
        Matrix matrix = new Matrix();
        // The scale factors map the kept region onto the target and differ per axis unless
        // centerCrop has already matched the aspect ratio.
        matrix.setScale((float) targetWidth / width, (float) targetHeight / height);
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true);
        // createBitmap can return the source itself when nothing changes, so the original is
        // recycled only when it is a distinct object; load uses only the result afterwards.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
