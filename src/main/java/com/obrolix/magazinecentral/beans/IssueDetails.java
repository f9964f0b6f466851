/*
 * Gson target for one issue, with each field named by @SerializedName. Product and issue names
 * form the list rows and the details screen's extras, and the remaining fields fill
 * R.string.issue_details. The issue id, publisher id and web URL feed the Content used for
 * downloading.
 */
package com.obrolix.magazinecentral.beans;

import com.google.gson.annotations.SerializedName;

public class IssueDetails {

    @SerializedName("IssueId")
    private String issueId;

    @SerializedName("PublisherId")
    private String publisherId;

    @SerializedName("PublisherName")
    private String publisherName;

    @SerializedName("ProductName")
    private String productName;

    @SerializedName("IssueName")
    private String issueName;

    /**
     * Gson leaves absent fields at their defaults, so a missing year or month reads as 0 and a
     * missing string as null.
     */
    @SerializedName("IssueYear")
    private int issueYear;

    @SerializedName("IssueMonth")
    private int issueMonth;

    @SerializedName("Description")
    private String description;

    @SerializedName("WebUrl")
    private String webUrl;

    public String getIssueId() {
        return issueId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getProductName() {
        return productName;
    }

    public String getIssueName() {
        return issueName;
    }

    public int getIssueYear() {
        return issueYear;
    }

    public int getIssueMonth() {
        return issueMonth;
    }

    public String getDescription() {
        return description;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
