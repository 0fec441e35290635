/*
 * A full-screen dialog with no title and a transparent background that shows one help image chosen
 * by name and closes on the first touch of that image. getImageId maps three known names to
 * drawables, using an alternate image on pre-ICS devices as reported by DeviceUtils. Any other
 * name gets the sort/filter help image.
 */
package com.lorretia.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorretia.activity.R;
import com.lorretia.utils.DeviceUtils;

public class HelpDialog extends Dialog {


    public HelpDialog(Context context,
                      String helpName) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_common_layout);
        ImageView imageView = (ImageView) findViewById(R.id.help_background_imageView);
        // The image is set as the view's background, not its source, so it stretches to the view's
        // bounds.
        imageView.setBackgroundResource(getImageId(helpName));
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch event, even the first down event, closes the dialog; returning true
                // consumes the event.
                dismiss();
                return true;
            }
        });
        Window window = getWindow();
        // Runs after setContentView so the window fills the screen instead of wrapping its
        // content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    int getImageId(String helpName) {
        // helpName must be non-null, because equals is called on it directly.
        if (helpName.equals("tv_reminder_screen_help")) {
            if (DeviceUtils.IsPreIcs()) {
                return R.drawable.gb_help_tv_reminder;
            } else {
                return R.drawable.help_tv_reminder;
            }
        } else if (helpName.equals("search_screen_help")) {
            if (DeviceUtils.IsPreIcs()) {
                return R.drawable.gb_help_browse_search;
            } else {
                return R.drawable.help_browse_search;
            }
        } else if (helpName.equals("pdp_screen_help")) {
            if (DeviceUtils.IsPreIcs()){
                return R.drawable.gb_help_pdp;
            }else {
                return R.drawable.help_pdp;
            }
        }

        // Any unmatched name, such as "cart_help", ends here, and this image has no pre-ICS
        // variant.
        return R.drawable.help_sort_filter;

    }
}
