package com.lorretia.entities;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.lorretia.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionTacker {

    @SerializedName("category")
    private String category = "";

    @SerializedName("action")
    private String action = "";

    @SerializedName("trackerLabels")
    private List<PromoTackerLabel> trackerLabelList = new ArrayList<>();

    @SerializedName("value")
    private String value = "";

    public PromotionTacker() {
    }

    /**
     * The label list is stored by reference, not copied.
     */
    public PromotionTacker(String action, String category, String value,
                           List<PromoTackerLabel> trackerLabelList) {
        this.action = action;
        this.category = category;
        this.value = value;
        this.trackerLabelList = trackerLabelList;
    }

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the value as a long, or -1 if it is not a valid number.
     *
     * @return the tracker value
     */
    public long getValue() {
        // The default empty value gives -1, as does text outside the long range, since parseLong
        // rejects both.
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * returns the tracker label based on device resolution<br>
     * if that is not present then it returns an empty string
     */
    public String getLabel(Activity context, List<ImageProperty> imageList) {

        // The image picked for this device decides which label applies.
        ImageProperty fullList = DeviceUtils.getRelevantImage(imageList, context);

        // The first label whose image type equals the chosen image's type wins. The comparison is
        // case-sensitive.
        for (PromoTackerLabel trackerLabel : trackerLabelList) {
            if (trackerLabel.getImageType().equals(fullList.getImageType())) {
                return trackerLabel.getLabel();
            }
        }
        return "";
    }

}
