/*
 * Static fields shared across the app; MyApplication sets context, and IssueDetailsActivity sets
 * isDownloadRunning.
 */
package com.obrolix.magazinecentral.beans;

import android.content.Context;

public class GlobalContent {
    public static String issueFolderPath = "";
    public static Content currentDownloadingIssue;
    public static Context context;
    public static boolean isDownloadRunning;
}
