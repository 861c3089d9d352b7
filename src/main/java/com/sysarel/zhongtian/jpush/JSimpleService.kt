/*
 * Subclasses the JPush common service with no added behaviour.
 */
package com.sysarel.zhongtian.jpush

import cn.jpush.android.service.JCommonService

class JSimpleService : JCommonService()
