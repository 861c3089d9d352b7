/*
 * Mutable user record: string fields start empty, and userType starts at 1.
 */
package com.sysarel.zhongtian.im

class ZTUser {
    var userId: String? = ""
    var token: String? = ""
    var userName: String? = ""
    var portrait: String? = ""
    var userType: Int = 1
}
