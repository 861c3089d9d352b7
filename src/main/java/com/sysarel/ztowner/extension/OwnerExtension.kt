/*
 * Context extensions that read the saved token and user strings through getString, with an empty
 * default meaning nothing is stored.
 */
package com.sysarel.ztowner.extension

import android.content.Context

import com.google.gson.Gson
import com.sysarel.zhongtian.extension.getString
import com.sysarel.ztowner.entity.UserEntity
import com.sysarel.ztowner.ui.activity.LoginActivity

import org.jetbrains.anko.startActivity

/**
 * Returns true when no token is saved, and by default also opens LoginActivity; pass false to only
 * check.
 */
fun Context.isGuest(isLogin: Boolean = true): Boolean {
    val token = getString("token", "")
    if (token.isEmpty() && isLogin) {
        //启动登录页面
        startActivity<LoginActivity>()
    }
    return token.isEmpty()
}

fun Context.getUser(): UserEntity? {
    val userStr = getString("user", "")
    // An empty string would not parse, so it maps to null.
    return if (userStr.isEmpty()) null else Gson().fromJson(userStr, UserEntity::class.java)
}
