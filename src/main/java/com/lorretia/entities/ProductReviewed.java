/*
 * Wraps one flag, read from isReviewed, saying whether the product has been reviewed; the
 * no-argument constructor sets it to false.
 */
package com.lorretia.entities;

import com.google.gson.annotations.SerializedName;

public class ProductReviewed extends BaseEntity {

    @SerializedName("isReviewed")
    private boolean isReviewed;

    public ProductReviewed() {
        this(false);
    }

    public ProductReviewed(boolean isReviewed) {
        this.isReviewed = isReviewed;
    }

    public boolean isReview() {
        return isReviewed;
    }
}
