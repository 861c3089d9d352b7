/*
 * Carries a city record between Android components as a Parcelable, with Gson mapping each JSON
 * key to the field of the same name.
 */
package com.sysarel.ztowner.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CityEntity(

    @SerializedName("citycode")
    val citycode: String,

    @SerializedName("code")
    val code: String,

    @SerializedName("english")
    val english: String,

    @SerializedName("id")
    val id: String,

    @SerializedName("name")
    val name: String,

    @SerializedName("parentId")
    val parentId: String
):Parcelable {
    /**
     * Writes the six fields in constructor order; createFromParcel reads them back in that same
     * order, so reordering either side silently swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(citycode)
        writeString(code)
        writeString(english)
        writeString(id)
        writeString(name)
        writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CityEntity> {
        /**
         * Each readString result is asserted non-null with !!, so a parcel holding a null string
         * throws NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): CityEntity {
            return CityEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CityEntity?> {
            return arrayOfNulls(size)
        }
    }
}
