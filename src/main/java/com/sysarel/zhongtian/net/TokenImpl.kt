/*
 * Supplies an Authorization entry built as Bearer plus the stored token, while cookies are neither
 * stored nor returned.
 */
package com.sysarel.zhongtian.net

import android.content.Context
import com.sysarel.zhongtian.extension.getString

class TokenImpl(private val context: Context) : TokenInterface {
    override fun token(): Map<String, String>? {
        val token = context.getString("token", "")
        // A new map is built on each call.
        return hashMapOf<String, String>("Authorization" to "Bearer $token")
    }

    override fun cookies(cookies: MutableSet<String>) {

    }

    override fun cookies(): MutableSet<String>? {
        return null
    }
}
