/*
 * Subclasses the JPush waked-result receiver with no added behaviour.
 */
package com.sysarel.zhongtian.jpush

import cn.jpush.android.service.WakedResultReceiver

class JWakedResultReceiver : WakedResultReceiver()
