/*
 * Runs a continuous QR scanner and hands the first recognised code back to the calling activity. A
 * result containing "/scanbuy/" or "/scandetail/" pauses scanning, keeps only the text after the
 * last slash as the product id, returns RESULT_OK with the scan type and id, and finishes. Any
 * other non-empty text resumes scanning, and empty text is ignored. The help label shows text from
 * cached startup data and is hidden when that text is empty. Scanning is resumed in onResume and
 * paused in onStop.
 */
package com.lorretia.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.lorretia.activity.R;
import com.lorretia.analytics.GtmTracking;
import com.lorretia.services.StartUpService;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class BarcodeScanActivity extends AppCompatActivity {
    private CompoundBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scan_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setLogo(R.color.transparent);
        getSupportActionBar().setTitle("Scan QR code");
        barcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        // callback is a field initialised during construction, so it is already set here;
        // decodeContinuous keeps delivering results instead of stopping after one.
        barcodeView.decodeContinuous(callback);
        barcodeView.setStatusText("");
        final TextView qrScanLabel = (TextView) findViewById(R.id.qrscan_label);
        // Help text comes from startup details already cached by StartUpService; no request is
        // made here.
        String helpText = StartUpService.getInstance().getCachedData().getStartUpDetails().getQRScanHelpText();
        if (TextUtils.isEmpty(helpText)) {
            qrScanLabel.setVisibility(View.GONE);
        } else {
            qrScanLabel.setText(helpText);
            qrScanLabel.setVisibility(View.VISIBLE);
        }
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String text = result.getText();
            if (!TextUtils.isEmpty(text)) {

                // "/scanbuy/" is tested first, so text containing both segments is returned as a
                // scanbuy result.
                if (text.contains("/scanbuy/")) {
                    barcodeView.pause();
                    // Example: "a/scanbuy/123" gives "/123" from the last slash, and removing
                    // slashes leaves "123"; text ending in a slash yields an empty id.
                    text = text.substring(text.lastIndexOf("/"), text.length());
                    text = text.replaceAll("/", "");
                    Intent i = new Intent();
                    // Both scan types use the same id key, so the caller distinguishes them only
                    // by SCANTYPE.
                    i.putExtra("SCANTYPE", "/scanbuy/");
                    i.putExtra("scan_buy_product_id", text);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else if (text.contains("/scandetail/")) {
                    barcodeView.pause();
                    text = text.substring(text.lastIndexOf("/"), text.length());
                    text = text.replaceAll("/", "");
                    Intent i = new Intent();
                    i.putExtra("SCANTYPE", "/scandetail/");
                    i.putExtra("scan_buy_product_id", text);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    // Unrecognised codes keep the scanner running for the next decode.
                    barcodeView.resume();
                }
            }

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    public void onResume() {
        GtmTracking.getInstance().trackScreen("scan_buy");
        barcodeView.resume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Pausing in onStop rather than onPause leaves the camera decoding while the activity is
        // only partly hidden.
        barcodeView.pause();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
