/*
 * Device and display helpers: screen sizes, device class, image choice by screen density, URL
 * encoding, proxy lookup, unit conversion, keyboard-action checks, share intents and fragment
 * animations. Screen dimensions and the device type are computed on first use and cached in static
 * fields, so later calls ignore the passed context and return the first value. getRelevantImage
 * and getRelevantHighEndImage use getDeviceType and the screen density to pick a preferred and a
 * backup ImageType name. getImageProperty then falls back from those names to DEFAULT, then the
 * first entry, then a placeholder.
 */
package com.lorretia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Proxy;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.common.DeviceStoreType;
import com.lorretia.entities.ImageProperty;

import java.net.URI;
import java.net.URL;
import java.util.List;

public class DeviceUtils {

    /**
     * Zero means the value has not been measured yet; each getter fills its own field on first
     * use.
     */
    private static int mScreenWidthInDp = 0;

    private static int mScreenWidthInPx = 0;

    private static int mScreenHeightInPx = 0;

    /**
     * NONE marks a type that has not been detected; getDeviceType replaces it on its first call.
     */
    private static DeviceType mDeviceType = DeviceType.NONE;

    /**
     * Returns the screen width in density independent pixels.
     * The value is cached after the first call.
     */
    public static int getScreenWidthInDip(Activity activity) {
        if (mScreenWidthInDp == 0) {
            WindowManager wm = activity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // dp equals pixels divided by density; for example, 1080 px at density 3.0 gives 360.
            mScreenWidthInDp = (int) (dm.widthPixels / dm.density);
        }
        return mScreenWidthInDp;
    }

    /**
     * Returns the screen width in pixels.
     * The value is cached after the first call.
     */
    public static int getScreenWidthInPx(Context context) {
        if (mScreenWidthInPx == 0) {
            mScreenWidthInPx = context.getResources().getDisplayMetrics().widthPixels;
        }
        return mScreenWidthInPx;
    }

    public static int getScreenHeightInPx(Activity activity) {
        if (mScreenHeightInPx == 0) {
            mScreenHeightInPx = activity.getResources().getDisplayMetrics().heightPixels;
        }
        return mScreenHeightInPx;
    }

    public static boolean IsPreIcs() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean IsPostIcs() {
        return !IsPreIcs();
    }

    public static DeviceType getDeviceType(Context context) {
        // Only LARGE and XLARGE screen sizes become tablet types; small, normal and undefined
        // sizes stay MOBILE.
        if (mDeviceType.equals(DeviceType.NONE)) {
            mDeviceType = DeviceType.MOBILE;

            //Get the screen layout size of current device
            int screenSize = context.getResources().getConfiguration()
                    .screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

            boolean isTablet = (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE);
            boolean isBigTablet = (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);

            if (isTablet) {
                mDeviceType = DeviceType.TABLET;
            } else if (isBigTablet) {
                mDeviceType = DeviceType.BIG_TABLET;
            }
        }
        return mDeviceType;
    }

    public static ImageProperty getRelevantImage(List<ImageProperty> imageProperties, Context context) {

        ImageProperty finalImage = null;
        // Only TABLET takes this branch; BIG_TABLET devices go down the phone path.
        if (getDeviceType(context).equals(DeviceType.TABLET)) {
            finalImage = getImageProperty(imageProperties, ImageType.TABLET.name(), ImageType.MOBILE2X.name());

        } else {
            finalImage = new ImageProperty();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The value read is the screen density in dots per inch; 160 is the medium-density
            // baseline.
            int screenWidthInPixels = metrics.densityDpi;
            if (screenWidthInPixels <= 160) {
                finalImage = getImageProperty(imageProperties, ImageType.MOBILE.name(), ImageType.TABLET.name());
            } else if (screenWidthInPixels > 160) {
                finalImage = getImageProperty(imageProperties, ImageType.MOBILE2X.name(), ImageType.TABLET.name());
            }
        }
        return finalImage;
    }

    /**
     * Works like getRelevantImage, except that phones at 480 dpi or above prefer the TABLET image,
     * with MOBILE2X as the backup.
     */
    public static ImageProperty getRelevantHighEndImage(List<ImageProperty> imageProperties, Context context) {

        ImageProperty finalImage = null;
        if (getDeviceType(context).equals(DeviceType.TABLET)) {
            finalImage = getImageProperty(imageProperties, ImageType.TABLET.name(), ImageType.MOBILE2X.name());

        } else {
            finalImage = new ImageProperty();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidthInPixels = metrics.densityDpi;
            if (screenWidthInPixels <= 160) {
                finalImage = getImageProperty(imageProperties, ImageType.MOBILE.name(), ImageType.TABLET.name());
            } else if (screenWidthInPixels > 160
                    && screenWidthInPixels < 480) {
                finalImage = getImageProperty(imageProperties, ImageType.MOBILE2X.name(), ImageType.TABLET.name());
            } else {//Very high density phones use the tablet image
                finalImage = getImageProperty(imageProperties, ImageType.TABLET.name(), ImageType.MOBILE2X.name());
            }
        }
        return finalImage;
    }

    /**
     * Matching ignores case and skips entries with a null type. The order is preferred type,
     * backup type, DEFAULT, the first entry, and, for an empty list, a new 300 by 300
     * ImageProperty. For example, with [DEFAULT, TABLET], preferred MOBILE2X and backup TABLET,
     * the TABLET entry is returned.
     */
    public static ImageProperty getImageProperty(List<ImageProperty> imageProperties, String imageType, String imageTypeBackup) {
        for (ImageProperty imageProperty : imageProperties) {
            if (imageProperty.getImageType() != null && imageProperty.getImageType().equalsIgnoreCase(imageType)) {
                return imageProperty;
            }
        }

        for (ImageProperty imageProperty : imageProperties) {
            if (imageProperty.getImageType() != null && imageProperty.getImageType().equalsIgnoreCase(imageTypeBackup)) {
                return imageProperty;
            }
        }

        for (ImageProperty imageProperty : imageProperties) {
            if (imageProperty.getImageType() != null && imageProperty.getImageType().equalsIgnoreCase(ImageType.DEFAULT.name())) {
                return imageProperty;
            }
        }

        if (imageProperties.size() > 0) {
            return imageProperties.get(0);
        }
        return new ImageProperty(300, 300, "", "");
    }

    public static void setOrientation(Activity activity) {
        // Only BIG_TABLET devices are set to follow the user's rotation choice; other devices keep
        // the orientation set elsewhere.
        if (DeviceUtils.getDeviceType(activity).equals(DeviceType.BIG_TABLET)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public static String getEncodedUrl(String url) {
        try {
            URL url1 = new URL(url);
            // The multi-argument URI constructor percent-encodes characters such as spaces in the
            // path and query; on any parse or syntax failure the input is returned unchanged.
            url = new URI(url1.getProtocol(), url1.getUserInfo(), url1.getHost(), url1.getPort(), url1.getPath(), url1.getQuery(), url1.getRef()).toString();

        } catch (Exception e) {
        }
        return url;
    }

    public static enum ImageType {
        DEFAULT,
        NSM,
        MOBILE,
        MOBILE2X,
        TABLET
    }

    public static enum DeviceType {
        NONE,
        MOBILE,
        TABLET,
        BIG_TABLET;
    }

    public static String getProxyDetails(Context context) {
        String proxy = "";
        try {
            // Older platforms read proxy settings through android.net.Proxy, newer ones through
            // the http.proxyHost and http.proxyPort system properties. The result is host:port, or
            // empty when no host is set or an exception occurs.
            if (DeviceUtils.IsPreIcs()) {

                proxy = Proxy.getHost(context);
                if (proxy == null || proxy.equals(""))
                    return "";
                proxy += ":" + Proxy.getPort(context);

            } else {

                proxy = System.getProperty("http.proxyHost");
                if (proxy == null || proxy.equals(""))
                    return "";

                proxy += ":" + System.getProperty("http.proxyPort");

            }
        } catch (Exception ex) {
        }
        return proxy;
    }

    public static String getStoreUrl(DeviceStoreType deviceStoreType) {
        String storeUrl = "https://play.google.com/store/apps/details?id=com.lorretia.activity";
        // The other store type gets that store's own app URI scheme; every other value gets the
        // web listing.
        if (deviceStoreType.equals(DeviceStoreType.AMAZON)) {
            storeUrl = "amzn://apps/android?p=com.lorretia.activity";
        }
        return storeUrl;
    }

    public static float pixelsToDp(Context context, int pixel) {
        // applyDimension with COMPLEX_UNIT_DIP treats the input as dp and returns pixels; for
        // example, 10 at density 2.0 gives 20.0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
        return px;
    }

    public static int dpToPixels(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 10 dp at density 1.5 is 15.5 and becomes 16.
        return (int) (dp * scale + 0.5f);
    }

    public static boolean isActionDone(int actionId, KeyEvent event) {
        // True for the given action id, or for any key-down event whatever the key or the action
        // id.
        return (actionId == EditorInfo.IME_ACTION_DONE) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN));

    }

    public static boolean isActionSearch(int actionId, KeyEvent event) {
        return (actionId == EditorInfo.IME_ACTION_SEARCH) ||
                ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN));
    }

    public static void startProductSharingIntent(Context context, String imageUrl, String productId, String shareText) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.checkout_this_product));
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share)));
        // The share is tracked when the chooser opens, before the user picks a target.
        GtmTracking.getInstance().trackPdp("shareButton", productId);
    }

    public static void applyAnimation(FragmentTransaction transaction) {
        // The enter, exit, pop-enter and pop-exit animations apply only to operations added to the
        // transaction after this call.
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }
}
