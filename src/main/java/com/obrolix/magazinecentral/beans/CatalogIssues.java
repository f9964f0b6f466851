/*
 * Gson target for one page of issues: the JSON "Issues" array becomes the IssueDetails list that
 * getIssues returns.
 */
package com.obrolix.magazinecentral.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CatalogIssues {

    @SerializedName("Issues")
    private ArrayList<IssueDetails> issues;

    public ArrayList<IssueDetails> getIssues() {
        return issues;
    }
}
