package com.welbefen.opendoor;

import com.welbefen.opendoor.bean.LoadUnlockCodeRsp;

/**
 * Gets the parsed reply of an unlock-code download on the main thread; null when it failed.
 */
public interface ResponseCallback {
    /**
     * Check rsp for null before reading success or unLockCodes.
     */
    void onPostNetReq(LoadUnlockCodeRsp rsp);
}
