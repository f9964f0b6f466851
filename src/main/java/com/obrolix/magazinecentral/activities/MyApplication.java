/*
 * Sets up process-wide state at startup. It keeps the application context for getAppContext and
 * GlobalContent, creates the "Catalog" and "Issues" folders under internal file storage, and saves
 * the Issues path, ending in "/", under "issueFolderPath" in preferences.
 */
package com.obrolix.magazinecentral.activities;

import android.app.Application;
import android.content.Context;

import com.obrolix.magazinecentral.beans.GlobalContent;
import com.obrolix.magazinecentral.util.MCSharedPreferences;

import java.io.File;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        GlobalContent.context = this;
        new File(getFilesDir(), "Catalog").mkdirs();
        File issueFolder = new File(getFilesDir(), "Issues");
        issueFolder.mkdirs();
        new MCSharedPreferences(this).putString("issueFolderPath", issueFolder.getAbsolutePath() + "/");
    }

    public static Context getAppContext() {
        return context;
    }
}
