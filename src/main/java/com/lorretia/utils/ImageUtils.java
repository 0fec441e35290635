/*
 * Builds bitmap decode options, shakes a view and filters a product's image URLs. The three
 * methods share no state and can be called in any order.
 */
package com.lorretia.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.lorretia.entities.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Image and view-effect helpers.
 */
public class ImageUtils {
    private static final int SHAKE_DISTANCE_DP = 8;
    private static final int SHAKE_DURATION_MILLIS = 400;

    /**
     * Makes fresh decode options with only inSampleSize set. A value of 4, for example, has
     * BitmapFactory decode at a quarter of the width and height.
     */
    public static BitmapFactory.Options getBitmapOptionsWithSampleSize(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Shakes a view sideways, to point the user at a field that needs attention.
     */
    public static void applyShakeAnimation(Context context, View view) {
        // Converts dp to pixels: at density 2.0 the 8 dp become 16 px.
        float distance = SHAKE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        TranslateAnimation shake = new TranslateAnimation(0, distance, 0, 0);
        shake.setDuration(SHAKE_DURATION_MILLIS);
        // The interpolator runs a sine over three full cycles, so the view swings between minus
        // and plus the distance and ends where it started.
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }

    /**
     * The product's medium image URLs, leaving out empty entries.
     */
    public static List<String> removeNullsFromImageList(Product product) {
        List<String> images = new ArrayList<>();
        for (String url : product.getMediumImages()) {
            if (url != null && !url.isEmpty()) {
                images.add(url);
            }
        }
        return images;
    }
}
