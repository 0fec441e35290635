/*
 * Text helpers for networking and display. They read a stream into one string, turn a string map
 * into name-value pairs or a flat JSON object, join error messages, and build styled CharSequences
 * with color and bold spans. getJsonObject is built on top of the name-value pair conversion.
 */
package com.lorretia.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.lorretia.activity.R;
import com.lorretia.entities.ResponseError;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped: "a\nb" becomes "ab". Bytes are decoded with the platform default charset, and
     * closing the reader also closes the stream that was passed in.
     */
    public static String makeString(InputStream is) {

        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8096);

        boolean eof = false;
        try {
            while (!eof) {
                try {
                    line = reader.readLine();
                    if (line == null) {
                        eof = true;
                    } else {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    // Wrapping the exception keeps the signature free of checked exceptions, and
                    // the finally block still closes the reader.
                    throw new RuntimeException(e);
                }
            }
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Converts the Map into List of NameValuePairs
     */
    public static List<NameValuePair> convertMapToListOfNameValuePairs(Map<String, String> mapObject) {
        // Follows the map's iteration order; an empty map gives an empty list and a null map
        // throws.
        List<NameValuePair> namevaluepair = new ArrayList<NameValuePair>();

        for (Map.Entry<String, String> entryIterator : mapObject.entrySet()) {
            namevaluepair.add(new BasicNameValuePair(entryIterator.getKey(), entryIterator.getValue()));
        }

        return namevaluepair;
    }

    /**
     * Each map entry becomes one string member of the object, so nested values are not possible.
     */
    public static JSONObject getJsonObject(Map<String, String> mapObject) throws JSONException {
        List<NameValuePair> list = convertMapToListOfNameValuePairs(mapObject);
        JSONObject jsonObject = new JSONObject();
        for (NameValuePair valuePair : list) {
            jsonObject.put(valuePair.getName(), valuePair.getValue());
        }
        return jsonObject;
    }

    public static CharSequence decorateDeliveryMessage(Activity context, String msg, String pincode) {
        SpannableStringBuilder builder = new SpannableStringBuilder(msg);

        // The contains check keeps decoratePincode from getting -1 from indexOf. Only the first
        // occurrence is bolded, and an empty pincode always matches and gives a zero-length span
        // at 0.
        if (msg.contains(pincode)) {
            decoratePincode(msg, pincode, builder);
        }

        return builder;
    }

    public static CharSequence decorateCartItemText(Activity context, String caption, String subCaption) {

        int start = 0;
        SpannableStringBuilder spanView = new SpannableStringBuilder(caption);

        int end = start + caption.length();
        // The color span covers only the caption; subCaption is appended after it without styling.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.pdp_details_group_text_color));
        spanView.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // concat keeps the spans of its arguments, so the caption stays colored in the result.
        return TextUtils.concat(spanView, subCaption);
    }

    /**
     * The cast works because callers pass a SpannableStringBuilder, and title must be the same
     * text as that builder so the indices line up. Example: "Delivery to 400001" with "400001"
     * bolds characters 12 to 18.
     */
    private static void decoratePincode(String title, String pinCode, Spanned fullTextDecorated) {
        int start = title.indexOf(pinCode);
        int end = start + pinCode.length();
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        ((Spannable) fullTextDecorated).setSpan(boldStyle, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Null and empty both give "", so callers never get null back.
     */
    public static String removeUnderscore(String name) {
        if (name == null || name.length() == 0)
            return "";
        return name.replace("_", "");
    }

    /**
     * Joins the messages with ", " and adds no trailing separator: errors A, B and C give "A, B,
     * C", and an empty list gives "".
     */
    public static String getErrorMessage(List<ResponseError> errorList) {
        String errorMsg = "";
        for (int i = 0; i < errorList.size(); i++) {
            if (i != errorList.size() - 1)
                errorMsg += errorList.get(i).getErrorMessage() + ", ";
            else
                errorMsg += errorList.get(i).getErrorMessage();
        }

        return errorMsg;
    }

    /**
     * one is shown in gray; two is bold and black, and the two parts are joined with no space
     * between them.
     */
    public static CharSequence decorateSearchErrorResult(Activity act, String one, String two) {
        Spannable wordtoSpan = new SpannableString(one);
        Spannable wordtoSpan1 = new SpannableString(two);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.gray));
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);

        wordtoSpan.setSpan(colorSpan, 0, one.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan1.setSpan(boldStyle, 0, two.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan blackColorSpan = new ForegroundColorSpan(act.getResources().getColor(R.color.black));
        wordtoSpan1.setSpan(blackColorSpan, 0, two.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return TextUtils.concat(wordtoSpan, wordtoSpan1);
    }
}
