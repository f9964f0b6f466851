/*
 * Gson target for one publisher that can also be built directly. toString returns only the name,
 * which is the text an ArrayAdapter shows for the object, so the search spinner lists names while
 * each item keeps its id.
 */
package com.obrolix.magazinecentral.beans;

import com.google.gson.annotations.SerializedName;

public class Publisher {

    @SerializedName("PublisherId")
    private String publisherId;

    @SerializedName("PublisherName")
    private String publisherName;

    public Publisher(String publisherId, String publisherName) {
        this.publisherId = publisherId;
        this.publisherName = publisherName;
    }

    public String getPublisherId() {
        return publisherId;
    }

    @Override
    public String toString() {
        return publisherName;
    }
}
