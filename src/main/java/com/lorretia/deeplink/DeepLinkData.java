package com.lorretia.deeplink;

import com.google.gson.annotations.SerializedName;
import com.lorretia.entities.BaseEntity;

/**
 * The app view that a web link stands for, as the server resolves it: a start view name and
 * value like a push payload's ("product_detail" and a product id, "cat_view" with the category's
 * name and keyword, ...).
 */
public class DeepLinkData extends BaseEntity {
    @SerializedName("name")
    private String mName = "";

    @SerializedName("value")
    private String mValue = "";

    @SerializedName("catName")
    private String mCatName = "";

    @SerializedName("catKeyword")
    private String mCatKeyword = "";

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public String getCatName() {
        return mCatName;
    }

    public String getCatKeyword() {
        return mCatKeyword;
    }
}
