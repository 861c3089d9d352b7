package com.welbefen.opendoor;

/**
 * Events of AjbUnlockHelper: the result code (UnLockCallBack values, -1 on timeout), the lack of
 * cached codes, and the end of the session.
 */
public interface OnUnlockListener {
    void onResult(int code);

    void onNoCode();

    void onUnlockEnd();
}
