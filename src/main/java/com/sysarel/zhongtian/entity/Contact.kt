/*
 * Groups Friend entries under a contact heading with number, name, online count and a selection
 * flag. Friend implements Parcelable so it can be put into an Intent or Bundle and rebuilt on the
 * other side.
 */
package com.sysarel.zhongtian.entity

import android.os.Parcel
import android.os.Parcelable

class Contact {
    var number: Int? = 0
    var name: String? = ""
    var online: Int? = 0
    var isSelect: Boolean? = false
    var list: MutableList<Friend>? = mutableListOf()

    class Friend() : Parcelable {
        var img: String?=""//头像
        var name: String?=""//用户名
        var id: String?=""//用户ID
        var type:Int?=1

        // Reads img, name, id, then type, in the same order writeToParcel writes them; changing
        // one order without the other shifts every field.
        constructor(parcel: Parcel) : this() {
            img = parcel.readString()
            name = parcel.readString()
            id = parcel.readString()
            // The safe cast leaves type null if the stored value is not an Int, instead of
            // throwing.
            type = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        companion object CREATOR : Parcelable.Creator<Friend> {
            override fun createFromParcel(parcel: Parcel): Friend {
                return Friend(parcel)
            }

            override fun newArray(size: Int): Array<Friend?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(img)
            parcel.writeString(name)
            parcel.writeString(id)
            // writeValue lets a null type survive the round trip, which writeInt could not carry.
            parcel.writeValue(type)
        }
    }
}
