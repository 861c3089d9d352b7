/*
 * Mutable holder for door QR data whose nullable fields default to empty strings, and state to
 * zero.
 */
package com.sysarel.ztowner.entity

class QrOpenDoor {
    var community_code: String? = ""

    var room_code: String? = ""

    var door_code: String? = ""

    var code_code: String? = ""

    var start_date: String? = ""

    var end_date: String? = ""

    var state: Int? = 0
}
