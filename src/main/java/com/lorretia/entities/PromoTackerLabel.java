/*
 * Package-private pairing of a tracker label with an image type; PromotionTacker.getLabel returns
 * the label whose image type matches the chosen image.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

class PromoTackerLabel {

    @SerializedName("label")
    private String label;

    @SerializedName("imageType")
    private String imageType;

    public String getLabel() {
        return label;
    }

    public String getImageType() {
        return imageType;
    }

}
