/*
 * Subclasses the JPush message receiver with no overrides, so inherited handling applies.
 */
package com.sysarel.ztowner.jpush

import cn.jpush.android.service.JPushMessageReceiver

class JMessageReceiver : JPushMessageReceiver()
