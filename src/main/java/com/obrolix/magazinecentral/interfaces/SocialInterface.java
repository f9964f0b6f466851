/*
 * Callbacks that take a login Intent and a logged-in status flag.
 */
package com.obrolix.magazinecentral.interfaces;

import android.content.Intent;

public interface SocialInterface {
    void login(Intent intent);
    void updateStatus(boolean isLoggedIn);
}
