/*
 * Profile record that Gson fills from JSON keys of the same names; every field, id included, is a
 * non-null String.
 */
package com.sysarel.ztowner.entity

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so Kotlin code building one directly must pass all ten.
 */
data class OwnerEntity(
	@SerializedName("avatarImg")
	val avatarImg: String,
	@SerializedName("birthday")
	val birthday: String,
	@SerializedName("certificate")
	val certificate: String,
	@SerializedName("id")
	val id: String,
	@SerializedName("idCode")
	val idCode: String,
	@SerializedName("name")
	val name: String,
	@SerializedName("password")
	val password: String,
	@SerializedName("phone")
	val phone: String,
	@SerializedName("sex")
	val sex: String,
	@SerializedName("signature")
	val signature: String
)
