/*
 * Callbacks for dismissing, clipping an image for a social type, and sharing with a share type.
 */
package com.obrolix.magazinecentral.interfaces;

import com.obrolix.magazinecentral.constants.Constants;

public interface ClipShareListener {
    void dismissClipShare();
    void clipImage(Constants.SocialType socialType);
    void share(Constants.ShareType shareType);
}
