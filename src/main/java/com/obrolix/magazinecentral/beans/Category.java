/*
 * Gson target for one category: "CategoryId" is the value sent as the "categoryId" extra, and
 * "CategoryName" is the label in the category list.
 */
package com.obrolix.magazinecentral.beans;

import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("CategoryId")
    private String categoryId;

    @SerializedName("CategoryName")
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
