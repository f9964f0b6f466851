/*
 * Shared constants: requests start at page 1 and ask for 20 rows, Content uses
 * READ_AS_YOU_DOWNLOAD, and ContentState tells downloadFinished whether a download completed.
 */
package com.obrolix.magazinecentral.constants;

public class Constants {

    public static final int FIRST_PAGE_INDEX = 1;
    public static final int PAGE_SIZE = 20;

    public enum DOWNLOAD_TYPE {
        READ_AS_YOU_DOWNLOAD
    }

    public enum DOWNLOAD_STATUS {
        FINISHED
    }

    public enum ContentState {
        ContentStateDownloading,
        ContentStateDownloaded
    }

    public enum RequestFrom {
    }

    public enum RequestCode {
    }

    public enum SocialType {
    }

    public enum ShareType {
    }

    public enum SelectionType {
    }
}
