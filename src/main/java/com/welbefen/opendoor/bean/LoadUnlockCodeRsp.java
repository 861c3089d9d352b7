package com.welbefen.opendoor.bean;

import java.util.List;

/**
 * Reply of the unlock-code service, e.g. {"success":true,"unLockCodes":["…","…"]}.
 */
public class LoadUnlockCodeRsp {
    public boolean success;
    public List<String> unLockCodes;
}
