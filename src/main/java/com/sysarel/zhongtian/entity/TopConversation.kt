/*
 * Mutable record of image, name and id, with type and state defaulting to 1.
 */
package com.sysarel.zhongtian.entity

class TopConversation {
     var img: String?=""
    var name: String?=""
     var id: String?=""
    var type:Int?=1
    var state:Int?=1
}
