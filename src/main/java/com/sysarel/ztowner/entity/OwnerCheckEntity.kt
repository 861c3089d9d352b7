/*
 * Holds two integer flags and an OwnerEntity, which Gson maps from JSON keys of the same names.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

data class OwnerCheckEntity(
	@SerializedName("homeowner")
	val homeowner: Int,
	@SerializedName("review")
	val review: Int,
	@SerializedName("owner")
	val owner: OwnerEntity
)
