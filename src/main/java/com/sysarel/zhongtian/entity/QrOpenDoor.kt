/*
 * Mutable record of location codes, start and end dates kept as strings, and an integer state.
 */
package com.sysarel.zhongtian.entity

class QrOpenDoor {
    var community_code:String?=""
    var room_code:String?=""
    var door_code:String?=""
    var code_code:String?=""
    var start_date:String?=""
    var end_date:String?=""
    var state:Int?=0

}
