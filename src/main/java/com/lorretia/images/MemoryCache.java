package com.lorretia.images;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's in-memory image cache: the most recently used bitmaps up to a size in kilobytes.
 */
public class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public MemoryCache(int maxSizeInKb) {
        super(maxSizeInKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
