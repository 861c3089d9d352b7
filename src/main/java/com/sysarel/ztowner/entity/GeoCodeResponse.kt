/*
 * Gson maps a reverse-geocoding JSON reply onto these nested immutable data classes: the top level
 * carries status, info and infocode strings plus one Regeocode, which holds the formatted address
 * and an AddressComponent. Gson sets fields by reflection, so a non-null property can still be
 * null at runtime if its key is missing.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

// 逆地理响应模型
data class GeoCodeResponse(
    @SerializedName("info")
    val info: String,
    @SerializedName("infocode")
    val infocode: String,
    @SerializedName("regeocode")
    val regeocode: Regeocode,
    @SerializedName("status")
    val status: String
) {
    // regeocode对象
    data class Regeocode(
        @SerializedName("addressComponent")
        val addressComponent: AddressComponent,
        @SerializedName("formatted_address")
        val formattedAddress: Any
    ) {
        /**
         * Every field is typed Any, so Gson fills it with a String, List or Map matching the JSON
         * value, and callers must check the type before casting.
         */
        data class AddressComponent(
            @SerializedName("adcode")
            val adcode: Any,
            @SerializedName("city")
            val city: Any,
            @SerializedName("citycode")
            val citycode: Any,
            @SerializedName("country")
            val country: Any?,
            @SerializedName("district")
            val district: Any,
            @SerializedName("province")
            val province: Any,
            @SerializedName("towncode")
            val towncode: Any?,
            @SerializedName("township")
            val township: Any?
        )
    }
}
