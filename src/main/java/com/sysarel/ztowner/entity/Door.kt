/*
 * Parcelable holder for a door's id and name, written and read back as two strings in the same
 * order.
 */
package com.sysarel.ztowner.entity

import android.os.Parcel
import android.os.Parcelable

class Door() : Parcelable {
    var id: String? = ""
    var name: String? = ""

    /**
     * Reads id then name, matching writeToParcel; nulls stay null rather than becoming empty
     * strings.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Door> {
        override fun createFromParcel(parcel: Parcel): Door {
            return Door(parcel)
        }

        override fun newArray(size: Int): Array<Door?> {
            return arrayOfNulls(size)
        }
    }
}
