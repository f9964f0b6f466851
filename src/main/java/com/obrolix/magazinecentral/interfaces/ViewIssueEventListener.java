/*
 * Callbacks for jumping to a page by name or index, reporting a tapped hotspot id, and mailing
 * from a Hotspot.
 */
package com.obrolix.magazinecentral.interfaces;

import com.obrolix.magazinecentral.beans.viewissue.Hotspot;

public interface ViewIssueEventListener {

    void jumpToPage(String pageName);

    void jumpToPageIndex(int pageIndex);

    void hotspotTapped(String hotspotId);

    void mailTo(Hotspot hotspot);

}
