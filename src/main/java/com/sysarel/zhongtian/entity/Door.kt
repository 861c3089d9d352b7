/*
 * Parcelable door record holding an id and a name, so a Door can be passed between Android
 * components inside an Intent or Bundle.
 */
package com.sysarel.zhongtian.entity

import android.os.Parcel
import android.os.Parcelable

class Door() :Parcelable{
    var id: String?=""
    var name: String?=""//名称

    /**
     * Must read id, then name, to match the write order in writeToParcel.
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

    /**
     * Android finds this creator through the static CREATOR field to rebuild Door objects.
     */
    companion object CREATOR : Parcelable.Creator<Door> {
        override fun createFromParcel(parcel: Parcel): Door {
            return Door(parcel)
        }

        override fun newArray(size: Int): Array<Door?> {
            return arrayOfNulls(size)
        }
    }

}
