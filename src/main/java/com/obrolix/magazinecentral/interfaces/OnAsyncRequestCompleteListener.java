/*
 * Two overloads: a response string with its request code, or a lone error string.
 */
package com.obrolix.magazinecentral.interfaces;

import com.obrolix.magazinecentral.constants.Constants;

public interface OnAsyncRequestCompleteListener {
    void onResponseReceived(String response, Constants.RequestCode requestCode);
    void onResponseReceived(String error);
}
