/*
 * Shows a version message dialog whose buttons depend on the app version status from
 * StartupFeature. The message is set once in the constructor; showAppInfoDialog then picks the
 * button setup for the status, and either continues through the home runnable or sends the user to
 * the store. setHomeRunnable must be called first, since the NONE status and the OK and Later
 * buttons run that runnable.
 */
package com.lorretia.ui.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lorretia.activity.R;
import com.lorretia.application.HS18Application;
import com.lorretia.entities.AppVersionStatus;
import com.lorretia.features.StartupFeature;
import com.lorretia.utils.DeviceUtils;

public class AppInfoDialog {
    private CustomAlertDialog mCustomAlertDialog;
    private final Context mContext;
    private Runnable mHomeRunnable;

    /**
     * Used for OK and Later: dismisses the dialog before continuing, and any exception from either
     * step is dropped.
     */
    View.OnClickListener positiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                mCustomAlertDialog.dismiss();
                mHomeRunnable.run();
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens the store page for this device's store type through an ACTION_VIEW intent; the dialog
     * is not dismissed here.
     */
    View.OnClickListener negativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                    DeviceUtils.getStoreUrl(HS18Application.getDeviceStoreType())));
            mContext.startActivity(intent);
        }
    };

    public AppInfoDialog(Context context) {
        mContext = context;
        mCustomAlertDialog = new CustomAlertDialog(mContext);
        mCustomAlertDialog.setDialogMessage(StartupFeature.getInstance().getAppVersionMessage());

    }

    public void setHomeRunnable(Runnable homeRunnable){
        mHomeRunnable = homeRunnable;
    }

    /**
     * Exceptions during status lookup or dialog setup, including an unset home runnable for NONE,
     * are printed rather than thrown.
     */
    public void showAppInfoDialog(){
        try {
            showAppDialog(StartupFeature.getInstance().getAppVersionStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAppDialog(AppVersionStatus.AppVersionType versionType) {
        switch (versionType) {
            case NONE:
                // No dialog for NONE; the app continues straight away.
                mHomeRunnable.run();
                break;
            case INFO:
                mCustomAlertDialog.setNegativeButtonListener(null);

                mCustomAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.ok));
                mCustomAlertDialog.setPositiveButtonListener(positiveClickListener);
                mCustomAlertDialog.showDialog();
                break;
            case ALERT:
                mCustomAlertDialog.setNegativeButtonText(mContext.getResources().getString(R.string.update));
                mCustomAlertDialog.setNegativeButtonListener(negativeClickListener);
                mCustomAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.later));
                mCustomAlertDialog.setPositiveButtonListener(positiveClickListener);
                mCustomAlertDialog.showDialog();
                break;
            // BLOCK cannot be closed by back or an outside touch, and its only listener opens the
            // store without dismissing, so the dialog stays up.
            case BLOCK:
                mCustomAlertDialog.setCancelable(false);
                mCustomAlertDialog.setCanceledOnTouchOutside(false);
                mCustomAlertDialog.setNegativeButtonListener(null);
                mCustomAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.update));
                mCustomAlertDialog.setPositiveButtonListener(negativeClickListener);//update
                mCustomAlertDialog.showDialog();
                break;
            case PROMO:
                mCustomAlertDialog.setNegativeButtonListener(null);

                mCustomAlertDialog.setPositiveButtonText(mContext.getResources().getString(R.string.ok));
                mCustomAlertDialog.setPositiveButtonListener(positiveClickListener);
                mCustomAlertDialog.showDialog();
                break;
        }
    }


    /**
     * Returns false regardless of the version status.
     */
    public boolean showAppInfoDialogNeeded(){
        return false;
    }
}
