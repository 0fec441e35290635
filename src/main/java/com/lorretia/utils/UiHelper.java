/*
 * Shared UI helpers for unit conversion, font and rupee-symbol styling, sizing lists and grids to
 * fit their content, dialogs and toasts, stock and filter helpers, and wrapping HTML for WebViews.
 * Most static helpers, as well as font loading, read the static context set by init, so init must
 * run before getInstance or any of them. Otherwise they throw a NullPointerException. getInstance
 * creates the single instance on first use, and its constructor loads the typefaces once. The
 * font-override and rupee methods then use those fonts and the rupee span.
 */
package com.lorretia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretia.activity.R;
import com.lorretia.entities.BaseEntity;
import com.lorretia.entities.Filter;
import com.lorretia.entities.FilterValues;
import com.lorretia.services.scheduler.EventLimiter;
import com.lorretia.ui.components.CustomAlertDialog;
import com.lorretia.ui.components.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class UiHelper {

    private static final String LOG_TAG = "UI_HELPER";
    private static UiHelper sUiHelper;
    /**
     * Set by init and read by every method that needs resources, strings or assets.
     */
    private static Context sContext;
    /**
     * Loaded once by initializeFonts; the two Roboto faces are null if loading failed.
     */
    private Typeface mIcsFontRegular, mIcsFontBold, mRupeeFont;
    /**
     * Wraps the rupee font; it stays null if that font was not loaded.
     */
    private CustomTypefaceSpan mRuppeSpan;

    /**
     * Private, so getInstance is the only way to build the object; sContext must already be set
     * because the fonts load here.
     */
    private UiHelper() {
        initializeFonts();
    }


    /**
     * Shows a loading dialog and dismisses it after 3000 ms using an EventLimiter. runOnUiThread
     * makes the dismiss happen on the UI thread whatever thread the limiter calls back on. The
     * message text comes from sContext, so init must have run.
     */
    public static void showSelfDismissibleProgressDialog(final Activity activityContext ) {
        final ProgressDialog progressDialog = new ProgressDialog(activityContext,sContext.getString(R.string.loading),true);
        progressDialog.show();
        EventLimiter eventLimiter = new EventLimiter(new Runnable() {
            @Override
            public void run() {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }, 3000L);
        eventLimiter.schedule();
    }



    public static void init(Context context) {
        sContext = context;
    }

    /**
     * The first call builds the instance and loads the fonts; later calls return the same object.
     */
    public static UiHelper getInstance() {
        if (sUiHelper == null) {
            sUiHelper = new UiHelper();
        }
        return sUiHelper;
    }

    /**
     * Rounds to the nearest pixel: 8 dp at density 2.0 gives 16 px, and at density 1.5 gives 12
     * px.
     */
    public static int dpToPx(int dp)
    {
        float density =  sContext.getResources().getDisplayMetrics().density;
        return Math.round((float)dp * density);
    }

    public static float pxToDp(float px)
    {
        DisplayMetrics metrics = sContext.getResources().getDisplayMetrics();
        // 160 dpi is the baseline at which 1 dp equals 1 px; 320 px at 480 dpi gives 320 / 3,
        // about 106.7 dp.
        return px / (metrics.densityDpi / 160f);
    }


    /**
     * If any asset fails to load, both Roboto faces are set to null so the override methods do
     * nothing. The rupee span stays null if its font was not reached.
     */
    public void initializeFonts() {
        try {
            mIcsFontRegular = Typeface.createFromAsset(sContext.getAssets(), "font/roboto_condensed.ttf");
            mIcsFontBold = Typeface.createFromAsset(sContext.getAssets(), "font/roboto_condensed_bold.ttf");
            mRupeeFont = Typeface.createFromAsset(sContext.getAssets(), "font/ITFRupee.ttf");
            mRuppeSpan = new CustomTypefaceSpan(mRupeeFont);
        } catch (Exception e) {
            mIcsFontBold = null;
            mIcsFontRegular = null;
        }
    }

    /**
     * May return null when the rupee font failed to load.
     */
    public CustomTypefaceSpan getRupeeSpan() {
        return mRuppeSpan;
    }


    public void overrideFontToRobotoRegular(View view) {
        if (mIcsFontRegular != null) {
            overrideFont(view, mIcsFontRegular);
        }
    }

    public void overrideFontToRobotoBold(View view) {
        if (mIcsFontBold != null) {
            overrideFont(view, mIcsFontBold);
        }
    }

    /**
     * Walks the view tree depth-first and sets the typeface on every TextView, which includes
     * subclasses such as Button and EditText. Views of any other kind are left unchanged.
     */
    private static void overrideFont(View view, Typeface robotoTypeFace) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                overrideFont(child, robotoTypeFace);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(robotoTypeFace);
        }
    }

    public void applyRupeeFontBoldStyle(TextView view) {
        applyRupeeFont(view, true);
    }

    public void applyRupeeFont(TextView view, boolean boldEnabled) {
        applyRupeeFont(view, boldEnabled, 0);
    }

    /**
     * Inserts "R " at index and puts the rupee span on the "R" alone; when bold is enabled,
     * everything after the "R" is bolded. Example: "499" at index 0 becomes "R 499", with the
     * rupee span on 0..1 and bold on 1..5. index must lie between 0 and the text length.
     */
    public void applyRupeeFont(TextView view, boolean boldEnabled, int index) {
        String textView = view.getText().toString();
        // "R" is drawn as the rupee symbol by the rupee font
        SpannableStringBuilder ssb = new SpannableStringBuilder(textView).insert(index, "R ");
        ssb.setSpan(mRuppeSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (boldEnabled) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), index + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        view.setText(ssb);
    }

    /**
     * Only the typeface changes; the inserted "R " and its spans stay in the text.
     */
    public void revertRupeeFont(TextView textview) {
        if (textview.getText() != null) {
            try {
                textview.setTypeface(mIcsFontBold, Typeface.BOLD);
            } catch (Exception e) {
                LogUtil.getInstance().logE(LOG_TAG, "Error: revertRupeeFont ", e);
            }
        }
    }

    public static void applyUnderline(TextView pdp_tv_readmore) {
        SpannableString headingspan = new SpannableString(pdp_tv_readmore.getText());
        // The span covers the whole current text; later setText calls replace it.
        headingspan.setSpan(new UnderlineSpan(), 0, pdp_tv_readmore.getText().length(), 0);
        pdp_tv_readmore.setText(headingspan);
    }

    /**
     * Sets the list's height to the measured heights of all rows plus dividers, so every row shows
     * inside a scrolling parent. One average row height and one more divider are added on top:
     * three 100 px rows with 2 px dividers give a total of 306, then 306/3 + 306 + 2 = 410.
     */
    public static void updateListViewSizeToFullScreen(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            // measure(0, 0) means UNSPECIFIED in both directions, so each row reports its natural
            // height whatever the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + myListView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = (myListAdapter.getCount() > 0 ? totalHeight / myListAdapter.getCount() : 0) + totalHeight + myListView.getDividerHeight();
        myListView.setLayoutParams(params);
        LogUtil.getInstance().logI("height of listItem:", String.valueOf(totalHeight));
    }

    /**
     * Assumes three columns. The height is the sum of the measured heights of the items at
     * positions 0 to rows-1, one per row, with no spacing added: 7 items give 3 rows, and the
     * first three items are measured.
     */
    public static void updateListViewSizeToFullScreen(GridView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        final int numOfCols = 3;
        int totalItems = myListAdapter.getCount();
        int rows = 0;

        int totalHeight = 0;
        // Rounds the division up: 7 items over 3 columns is 2 remainder 1, so 3 rows, while 6
        // items give exactly 2.
        if (totalItems % numOfCols > 0) {
            rows = totalItems / numOfCols + 1;
        } else {
            rows = totalItems / numOfCols;
        }

        for (int size = 0; size < rows; size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight;
        myListView.setLayoutParams(params);
        LogUtil.getInstance().logI("height of listItem:", String.valueOf(totalHeight));
    }

    public static String getResourceString(int resourceId) {
        return sContext.getString(resourceId).toString();
    }

    /**
     * Wraps the fragment in a page that links two stylesheets by relative path and runs
     * removeLinks on load. removeLinks replaces each link's parent's content with its plain text.
     * The asset base URL set in setWebView is what lets those paths resolve.
     */
    public static String getStringEnclosedInHtmlTags(String infoText) {

        final StringBuilder enclosedString = new StringBuilder();
        final String DOCTYPE_DECL = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"css/home.css\" /><link rel=\"stylesheet\" type=\"text/css\" href=\"css/jquery.custom.css\" /><script type=\"text/javascript\" >function removeLinks() {var links = document.getElementsByTagName('a'); for (var i = (links.length - 1); i >= 0; i--) { links[i].parentElement.innerHTML = links[i].parentElement.innerText;}}</script></head><body onload=\"removeLinks()\"class=\"ui-body-f\">";

        enclosedString.append(DOCTYPE_DECL).append(infoText).append("</body></html>");
        return enclosedString.toString();
    }

    /**
     * Maps a Status name to a message for the user. A code that is not a Status name makes valueOf
     * throw and is returned unchanged, as are statuses without a case here. NO_RESPONSE,
     * DATA_ERROR and NOT_INITIALIZED share the generic message, and both network statuses share
     * the network one.
     */
    public static String convertEntityStatusCodeToMsg(String code) {
        BaseEntity.Status status = null;
        try {
            status = BaseEntity.Status.valueOf(code);
        } catch (Exception e) {
            return code;
        }
        switch (status) {
            case NO_RESPONSE:
            case DATA_ERROR:
                return sContext.getString(R.string.user_error_mgs);
            case NETWORK_ERROR:
                return sContext.getString(R.string.network_error);
            case CONNECTION_ERROR:
                return sContext.getString(R.string.network_error);
            case NOT_INITIALIZED:
                return sContext.getString(R.string.user_error_mgs);
        }
        return code;
    }

    public static BitmapFactory.Options getBitmapOptions() {
        return ImageUtils.getBitmapOptionsWithSampleSize(1);
    }

    /**
     * An empty number falls back to the support number, and a null number throws before the try.
     * ACTION_DIAL only opens the dialer with the number filled in. If starting it fails, the error
     * is logged and a dialog is shown.
     */
    public static void initiateCall(Activity activity, String doorStepNumber) {

        if (doorStepNumber.equals(""))
            doorStepNumber = activity.getString(R.string.support_call_no);

        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + doorStepNumber));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.getInstance().logE("HomeCallInit", "CALL: ", e);
            e.printStackTrace();
            CustomAlertDialog notAvailableDialog = new CustomAlertDialog(activity);
            notAvailableDialog.setDialogMessage(activity.getString(R.string.error_init_call));
            notAvailableDialog.show();
        }
    }

    /**
     * Parsed as HTML, so the code appears in bold after the label.
     */
    public static Spanned getDealCouponText(String couponCode) {
        return Html.fromHtml("Use Coupon " + " <b>" + couponCode + "</b>");
    }

    public static Spanned getProductCode(String itemCode) {
        return Html.fromHtml("<b>Product code :  </b> " + itemCode);
    }

    /**
     * Returns plain digits up to 9999; larger values become whole thousands with "K+" through
     * integer division, so 12345 gives "12K+".
     */
    public static String convertNumberToRoman(int nbr) {
        String res = String.valueOf(nbr);
        if (nbr > 9999)
            res = (nbr / 1000) + "K+";

        return res;
    }

    /**
     * Recycles, depth-first, the bitmap of every ImageView with a BitmapDrawable under v. After
     * this, those views must not be drawn with their drawables, because a recycled bitmap cannot
     * be drawn.
     */
    public static void recycleImagesFromView(View v) {
        if (v instanceof ImageView) {
            Drawable drawable = ((ImageView) v).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                recycleImagesFromView(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Builds the availability filter with one value, "true" or "false". Its code is the one
     * IsInStockFilterExists looks for, so the two must stay in step.
     */
    public static Filter getDefaultInStockFilter(boolean isItemInStock) {
        List<FilterValues> filterValues = new ArrayList<FilterValues>();
        filterValues.add(new FilterValues(String.valueOf(isItemInStock)));
        Filter filter = new Filter("SF_INSTCK", "inStock", "Availability", filterValues);
        return filter;
    }

    /**
     * Stops at the first match; an empty list gives false.
     */
    public static boolean IsInStockFilterExists(List<Filter> filters) {
        boolean isInstockFilterExists = false;
        for (Filter filter : filters) {
            // A filter with a null code throws here.
            if (filter.getFilterCode().equals("SF_INSTCK")) {
                isInstockFilterExists = true;
                break;
            }
        }
        return isInstockFilterExists;
    }

    /**
     * JavaScript is enabled so that both the wrapper's onload script and the extra PDP scripts can
     * run. The asset base URL lets the wrapper's relative stylesheet paths load from assets. When
     * executeAdditionalJavaScripts is true, the PDP scripts run every time a page finishes
     * loading.
     */
    public static void setWebView(final WebView webView, String description, final boolean executeAdditionalJavaScripts) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (executeAdditionalJavaScripts) {
                    executeJSonWebViewsForPDP(webView);
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", UiHelper.getStringEnclosedInHtmlTags(description), "text/html", "utf-8", null);
        webView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Each javascript: URL runs its script in the loaded page. The scripts remove the elements
     * with ids kfCaption and specsCaption if they exist, and flatten links the same way
     * removeLinks does.
     */
    private static void executeJSonWebViewsForPDP(WebView webView) {
        try {
            webView.loadUrl("javascript: var div = document.getElementById('kfCaption'); if (div) { div.parentNode.removeChild(div); }");
            webView.loadUrl("javascript: var links = document.getElementsByTagName('a'); for (var i = (links.length - 1); i >= 0; i--) { links[i].parentElement.innerHTML = links[i].parentElement.innerText;}");
            webView.loadUrl("javascript: var div = document.getElementById('specsCaption'); if (div) { div.parentNode.removeChild(div); }");
        } catch (Exception e) {
        }
    }

    /**
     * Stock of 5 or more shows in-stock text in green. 1 to 4 shows the only_items_left plural,
     * formatted with the count, in black. 0 or less shows sold out in red. Example: 3 picks the
     * plural form for quantity 3 and puts 3 into it.
     */
    public void updateStockMsgViewForAddEditCartDialog(int oosflag, TextView stockText) {
        stockText.setVisibility(View.VISIBLE);
        if (oosflag >= 5) {
            stockText.setText(sContext.getResources().getString(R.string.in_stock));
            stockText.setTextColor(Color.parseColor("#008000"));
        } else if (oosflag > 0 && oosflag < 5) {
            stockText.setText(sContext.getResources().getQuantityString(R.plurals.only_items_left, oosflag, oosflag));
            stockText.setTextColor(Color.parseColor("#000000"));
        } else if (oosflag <= 0) {
            stockText.setText(sContext.getResources().getString(R.string.sold_out));
            stockText.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    /**
     * Builds share text: a leading newline, then the product code, title and URL, each followed by
     * a blank line. A URL that does not contain "http" anywhere gets a fixed shop address
     * prefixed; otherwise it is used as is.
     */
    public String getSocialSharingTemplate(String productId, String title, String productURL) {
        String mTemplate = "";

        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("\n");
        mBuilder.append("ProductCode: ").append(productId).append("\n\n");
        mBuilder.append(title).append("\n\n");
        if (!productURL.contains("http"))
            mBuilder.append("http://shop.example/" + productURL).append("\n\n");
        else
            mBuilder.append(productURL).append("\n\n");
        mTemplate = mBuilder.toString();
        return mTemplate;
    }

    /**
     * Shows the same centred short toast as showToastMessage, choosing the added or removed
     * message.
     */
    public static void showWishListAddRemoveToast(Context context, boolean isRemoved) {
        String wishlistToast = context.getString(R.string.added_to_wish_list);
        if (isRemoved) {
            wishlistToast = context.getString(R.string.removed_from_wish_list);
        }
        Toast wishlistToastMsg = Toast.makeText(context, wishlistToast, Toast.LENGTH_SHORT);
        wishlistToastMsg.setGravity(Gravity.CENTER, 0, 0);
        wishlistToastMsg.show();
    }

    /**
     * color is a resource id, not a color value; it is resolved through sContext, as is the 1 dp
     * grey stroke.
     */
    public static GradientDrawable getColorAndBorder(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setCornerRadius(UiHelper.dpToPx(8));
        gd.setStroke(UiHelper.dpToPx(1), sContext.getResources().getColor(R.color.pdp_grey_text_color));
        gd.setColor(sContext.getResources().getColor(color));

        return gd;
    }

    /**
     * Same oval as getColorAndBorder, but with a 4 dp stroke in the selected-stroke color.
     */
    public static GradientDrawable getSelectedColorAndBorder(int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setCornerRadius(UiHelper.dpToPx(8));
        gd.setStroke(UiHelper.dpToPx(4), sContext.getResources().getColor(R.color.selected_color_stroke));
        gd.setColor(sContext.getResources().getColor(color));

        return gd;
    }

    public static void showToastMessage(Context context, String msg) {
        Toast wishlistToastMsg = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        wishlistToastMsg.setGravity(Gravity.CENTER, 0, 0);
        wishlistToastMsg.show();
    }

    /**
     * Both buttons call the same listener, so it must tell them apart by its which argument:
     * BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showDialogOK(Context context, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }


}
