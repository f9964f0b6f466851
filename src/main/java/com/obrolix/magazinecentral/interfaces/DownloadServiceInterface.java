/*
 * A single callback that hands the implementer the Content passed to downloadFinished.
 */
package com.obrolix.magazinecentral.interfaces;

import com.obrolix.magazinecentral.beans.Content;

public interface DownloadServiceInterface {
    void downloadFinished(Content mContent);
}
