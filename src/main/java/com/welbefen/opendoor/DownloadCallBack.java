package com.welbefen.opendoor;

import java.util.List;

/**
 * Result of downloading and caching the unlock codes.
 */
public interface DownloadCallBack {
    /**
     * Called with the codes after they have been downloaded and cached.
     */
    void onSucceed(List<String> codes);

    void onFailure();
}
