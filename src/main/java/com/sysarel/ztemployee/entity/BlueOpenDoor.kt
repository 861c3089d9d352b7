/*
 * Holds community, room and bluetooth codes as mutable string fields.
 */
package com.sysarel.ztemployee.entity

class BlueOpenDoor {

    var community_code: String = ""
    var room_code: String = ""
    var bluetooth_code = ""
}
