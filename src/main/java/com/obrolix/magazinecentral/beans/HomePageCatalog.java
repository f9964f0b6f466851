/*
 * Gson target for the home page: the JSON "LatestIssues" array becomes the IssueDetails list shown
 * in the home screen's catalog.
 */
package com.obrolix.magazinecentral.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomePageCatalog {

    @SerializedName("LatestIssues")
    private ArrayList<IssueDetails> latestIssues;

    public ArrayList<IssueDetails> getLatestIssues() {
        return latestIssues;
    }
}
