/*
 * Carries a coupon's detail fields between Android components via Parcel: writeToParcel flattens
 * the eight properties in a fixed order, and CREATOR rebuilds an instance through the secondary
 * constructor, which reads them back in that same order.
 */
package com.sysarel.ztowner.entity

import android.os.Parcel
import android.os.Parcelable

//优惠券详情
data class CouponDetail(
    val description: String = "",
    val detailH5: String = "",
    val id: Int = 0,
    val imageList: String = "",
    val name: String = "",
    val oldPrice: String = "",
    val price: String = "",
    val shopId: Int = 0
): Parcelable {
    /**
     * Reads must mirror writeToParcel's order exactly; a null string read back becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(detailH5)
        parcel.writeInt(id)
        parcel.writeString(imageList)
        parcel.writeString(name)
        parcel.writeString(oldPrice)
        parcel.writeString(price)
        parcel.writeInt(shopId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework can find it when unmarshalling.
     */
    companion object CREATOR : Parcelable.Creator<CouponDetail> {
        override fun createFromParcel(parcel: Parcel): CouponDetail {
            return CouponDetail(parcel)
        }

        override fun newArray(size: Int): Array<CouponDetail?> {
            return arrayOfNulls(size)
        }
    }
}
