/*
 * Describes one issue to download. The id, publisher id and web URL are fixed at construction, and
 * the download type is always READ_AS_YOU_DOWNLOAD because nothing else assigns it. The mutable
 * content state is what IssueDetailsActivity.downloadFinished checks for ContentStateDownloaded.
 */
package com.obrolix.magazinecentral.beans;

import com.obrolix.magazinecentral.constants.Constants;

public class Content {

    private String id;
    private String publisherId;
    private String webUrl;
    private Constants.DOWNLOAD_TYPE downloadType = Constants.DOWNLOAD_TYPE.READ_AS_YOU_DOWNLOAD;
    /**
     * Null until setContentState is called.
     */
    private Constants.ContentState contentState;

    public Content(String id, String publisherId, String webUrl) {
        this.id = id;
        this.publisherId = publisherId;
        this.webUrl = webUrl;
    }

    public String getId() {
        return id;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public Constants.DOWNLOAD_TYPE getDownloadType() {
        return downloadType;
    }

    public Constants.ContentState getContentState() {
        return contentState;
    }

    public void setContentState(Constants.ContentState contentState) {
        this.contentState = contentState;
    }
}
