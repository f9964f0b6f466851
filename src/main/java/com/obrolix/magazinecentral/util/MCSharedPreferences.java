/*
 * Reads and writes strings in the private "MagazineCentral" preferences file. A missing key reads
 * as an empty string, and apply updates memory at once while writing to disk in the background.
 */
package com.obrolix.magazinecentral.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MCSharedPreferences {

    private SharedPreferences sharedPreferences;

    public MCSharedPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("MagazineCentral", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }
}
