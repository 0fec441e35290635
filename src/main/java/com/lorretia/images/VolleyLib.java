/*
 * Sets up one shared Volley request queue backed by a size-limited disk cache, plus an ImageLoader
 * backed by an in-memory bitmap cache. It then loads images into NetworkImageView instances or
 * prefetches them into the memory cache. init must run before any other method, because each of
 * them reads the static fields it fills. Paths that do not start with "http" get a fixed base
 * prefixed before loading.
 */
package com.lorretia.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;

import java.io.File;

public class VolleyLib {
    /**
     * Upper bound on the size given to MemoryCache: 10 * 1024 = 10240.
     */
    private static final int MAX_MEMORY_CACHE_SIZE = 10*1024;
    /**
     * 40 * 1024 * 1024 = 41943040 bytes on disk.
     */
    private static final int DISK_CACHE_MAX_SIZE = 40 * 1024 * 1024;
    /**
     * One eighth of the maximum heap in kilobytes, e.g. a 268435456-byte heap gives 268435456 /
     * 1024 / 8 = 32768, which init lowers to 10240.
     */
    private static int sMemoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    private static RequestQueue sRequestQueue;
    private static DiskBasedCache sDiskCache;
    private static MemoryCache sMemoryCache;
    private static ImageLoader sImageLoader;
    private static ImageRequest imageRequest;
    public final static String LOG_TAG = "VOLLEY_LIB";

    public static void init(Context context) {

        if (sMemoryCacheSize > MAX_MEMORY_CACHE_SIZE) {
            sMemoryCacheSize = MAX_MEMORY_CACHE_SIZE;
        }
        // The cache directory comes from the application instance, not from the passed context.
        sDiskCache = new DiskBasedCache(getDiskCacheDir(HS18Application.getInstance()), DISK_CACHE_MAX_SIZE);
        sMemoryCache = new MemoryCache(sMemoryCacheSize);
        sRequestQueue = newRequestQueue();
        // The loader checks the memory cache before queueing a request, and the queue checks the
        // disk cache before using the network.
        sImageLoader = new ImageLoader(sRequestQueue, sMemoryCache);
    }

    private static RequestQueue newRequestQueue() {
        RequestQueue requestQueue = new RequestQueue(sDiskCache, new BasicNetwork(new HurlStack()));
        // A RequestQueue dispatches nothing until started.
        requestQueue.start();
        return requestQueue;
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return sImageLoader;
    }

    private static File getDiskCacheDir(Context context) {

        // Check if media is mounted, if so, try and use external cache dir
        // otherwise use internal cache dir
        String path;
        // External cache storage is used only when it is mounted and the directory exists;
        // otherwise internal cache storage is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            path = context.getExternalCacheDir().getPath();
        } else {
            path = context.getCacheDir().getPath();
        }
        if (path == null) {
            path = context.getCacheDir().getPath();
        }

        return new File(path);
    }

    public static void setImageViewUrl(NetworkImageView imageView, String url, boolean setProgress){
        // A null url leaves the view as it is, with no placeholder set.
        if(url == null){
            return;
        }
        if (setProgress) {
            imageView.setDefaultImageResId(R.drawable.place_holder);
        }
        // This test also matches "https", so only relative paths are prefixed.
        if(!url.startsWith("http")){
            url = "https://static.store.example/store" + url;
        }
        imageView.setImageUrl(url , getImageLoader());
    }

    public static void setPdpImageViewUrl(final NetworkImageView imageView, String url, int width, int height){
        if(url == null){
            return;
        }
        if(!url.startsWith("http")){
            url = "https://static.store.example/store" + url;
        }

        // The sized request shows the placeholder while loading and on error; setImageUrl then
        // binds the view to the same url.
        sImageLoader.get(url, ImageLoader.getImageListener(imageView,
                R.drawable.place_holder, R.drawable.place_holder), width, height);
        imageView.setImageUrl(url, sImageLoader);

    }

    public static void setBannerImageViewUrl(final NetworkImageView imageView, String url, int width, int height){
        if(url == null){
            return;
        }
        if(!url.startsWith("http")){
            url = "https://static.store.example/store" + url;
        }

        // Same flow as setPdpImageViewUrl, but with the banner placeholder.
        sImageLoader.get(url, ImageLoader.getImageListener(imageView,
                R.drawable.place_holder_banner, R.drawable.place_holder_banner), width, height);
        imageView.setImageUrl(url, sImageLoader);

    }

    public static Bitmap getDownloadedBitmap(String imageUrl) {
        // Reads only the memory cache; nothing is fetched here.
        return sMemoryCache.getBitmap(imageUrl);
    }

    public static void downloadImage(final String imageUrl) {
        // Requests only images missing from memory. Width and height 0 ask Volley for the
        // full-size bitmap, and errors are ignored, so a failed download caches nothing.
        if(sMemoryCache.get(imageUrl) == null){
            ImageRequest imageRequest = new ImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    // Stored under the plain url, the key getDownloadedBitmap looks up.
                    sMemoryCache.putBitmap(imageUrl,bitmap);
                }
            }, 0, 0, null, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            sRequestQueue.add(imageRequest);
        }
    }
}
