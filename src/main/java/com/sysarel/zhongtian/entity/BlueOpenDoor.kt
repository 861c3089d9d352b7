/*
 * Mutable holder of three nullable string codes, each starting empty.
 */
package com.sysarel.zhongtian.entity

class BlueOpenDoor {
    var community_code:String?=""
    var room_code:String?=""
    var bluetooth_code:String?=""
}
