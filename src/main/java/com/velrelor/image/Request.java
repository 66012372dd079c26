package com.velrelor.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;

/**
 * One image request, built by {@link ImageLoader#load} and started by into().
 */
public class Request {

    private final ImageLoader loader;
    final int resourceId;
    final File file;
    final String url;
    int targetWidth;
    int targetHeight;
    boolean centerCrop;
    private int placeholder;
    ImageTarget target;

    Request(ImageLoader loader, int resourceId, File file, String url) {
        this.loader = loader;
        this.resourceId = resourceId;
        this.file = file;
        this.url = url;
    }

    public Request resize(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    /**
     * Crops to the target aspect ratio before scaling; applies only with resize().
     */
    public Request centerCrop() {
        centerCrop = true;
        return this;
    }

    public Request placeholder(int resourceId) {
        placeholder = resourceId;
        return this;
    }

    /**
     * Shows the placeholder now and the image once loaded; a failed load leaves the placeholder.
     */
    public void into(final ImageView view) {
        view.setImageResource(placeholder);
        final String key = key();
        loader.views.put(view, key);
        into(new ImageTarget() {
            @Override
            public void onImageLoaded(Bitmap bitmap, ImageLoader.Source source) {
                if (key.equals(loader.views.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }

    public void into(ImageTarget target) {
        this.target = target;
        loader.submit(this);
    }

    boolean hasSize() {
        return targetWidth > 0 && targetHeight > 0;
    }

    /**
     * Cache key: the source, the target size and the crop.
     */
    String key() {
        return (url != null ? url : file != null ? file.getPath() : "res:" + resourceId)
                + '|' + targetWidth + 'x' + targetHeight + (centerCrop ? "|crop" : "");
    }
}
