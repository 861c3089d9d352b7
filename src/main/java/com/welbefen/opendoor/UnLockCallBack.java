/*
 * Declares result codes for an unlock attempt and a callback that receives one; AjbUnlockHelper
 * maps the door's reply byte to 1, 2 or 0.
 */
package com.welbefen.opendoor;

public interface UnLockCallBack {
	public static final int UNLOCK_SUCCEED = 1; // 0x01-开门成功

	public static final int CODE_INVALID = 0; // 0x00-开门失败

	public static final int CODE_OVERDUE = 2; // 0x02-密码过期

	public static final int CODE_NOT_EXIST = 3; // 密码不存在
	
	public static final int DEV_NOT_FOUND = 5;

	public static final int SEND_TIME_OUT = 6;

	public static final int RESULT_UNKNOWN = 7; // unknown result
	
	public static final int NO_TARGET_DEV = 8;

	public void onUnlockResult(int code);

}
