/*
 * Shows an untitled, full-screen dialog on a transparent background that displays a banner bitmap
 * for the given URL and closes from its close icon.
 */
package com.lorretia.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lorretia.activity.R;
import com.lorretia.images.VolleyLib;

public class BannerDialog extends Dialog {
    private ImageView mImageView;

    public BannerDialog(Context context, String imageUrl) {
        super(context, R.style.AppTheme);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.banner_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        mImageView = (ImageView) findViewById(R.id.banner_image);
        setBannerImage(imageUrl);
    }

    private void setBannerImage(String imageUrl) {
        // If no bitmap is returned for the URL, the image view keeps what the layout gives it.
        Bitmap bitmap = VolleyLib.getDownloadedBitmap(imageUrl);
        if (bitmap != null) mImageView.setImageBitmap(bitmap);
        findViewById(R.id.banner_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
