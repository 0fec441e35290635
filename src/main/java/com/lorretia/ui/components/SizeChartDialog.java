/*
 * Displays a zoomable size-chart image, loaded from a URL, in a full-screen light-themed dialog
 * with its own title and back button. setUrl must be called before the dialog is first shown,
 * because onCreate reads the URL at that point.
 */
package com.lorretia.ui.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretia.activity.R;
import com.lorretia.images.VolleyLib;

/**
 * This class contains the size chart images.
 */
public class SizeChartDialog extends Dialog {
    private Activity context;
    private String mUrl;
    private TouchImageView mChartIv;

    /**
     * This method is used to set the url.
     * @param string - url of the image.
     */
    public void setUrl(String string) {
        mUrl = string;
    }

    /**
     * Constructor.
     * @param context.
     */
    public SizeChartDialog(Context context) {
        super(context, android.R.style.Theme_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because of this cast, the context must be an Activity, or construction fails with a
        // ClassCastException.
        this.context = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View mv = LayoutInflater.from(context).inflate(R.layout.dialog_size_chart,
                null);
        setContentView(mv);
        mChartIv = (TouchImageView) mv.findViewById(R.id.touchImageView);
        VolleyLib.setImageViewUrl(mChartIv, mUrl, true);
        ImageView iv = (ImageView) mv.findViewById(R.id.dialog_back_button);
        TextView title = (TextView) mv.findViewById(R.id.dialog_title_tv);
        title.setText(context.getString(R.string.size_info_label));

        // The back button is the dialog's close control and simply dismisses it.
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        super.onCreate(savedInstanceState);
    }
}
