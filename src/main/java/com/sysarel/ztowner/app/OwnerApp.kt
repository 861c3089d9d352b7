/*
 * Application subclass that initializes push at startup and registers a callback. Through that
 * callback the chat helper asks for the current owner's identity and for the activity to open
 * after a successful operation. API services are built lazily from the base class's retrofit() on
 * first access and are then reused for the life of the process. The companion holds process-wide
 * mutable flags and a typed handle to the application.
 */
package com.sysarel.ztowner.app

import android.app.Activity
import android.content.Context
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.im.ZTUser
import com.sysarel.zhongtian.jpush.JPushHelper
import com.sysarel.ztowner.api.OwnerService
import com.sysarel.ztowner.api.WeiXinService
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.activity.OptionSucActivity

class OwnerApp : ZTApplication() {

    companion object {
        public var DOWNLOAD_ID = 0L
        public var isCarChange = true

        /**
         * The cast runs on first access only, and it throws if the running application is not an
         * OwnerApp.
         */
        val instance by lazy {
            ZTApplication.instance as OwnerApp
        }
    }

    val ownerServer by lazy {
        retrofit().createClazz(
            OwnerService::class.java
        )
    }

    val weiXinService by lazy {
        retrofit(10, false).createClazz(
            WeiXinService::class.java
        )
    }

    override fun onCreate() {
        super.onCreate()

        JPushHelper.init(this)

        ImRongHelper.getInstance().setConstCallback(object :ImRongHelper.OnConstCallback{
            override fun getZTUser(): ZTUser {
                // This runs on every request, so the returned ZTUser reflects whoever is logged in
                // at that moment; with no user the portrait becomes an empty string and the other
                // user fields stay null.
                var user = this@OwnerApp.getOwnerUser()
                var ztUser = ZTUser()
                ztUser.portrait = user?.avatarImg?:""

                ztUser.userName = user?.name
                ztUser.userId = user?.id
                ztUser.token = user?.token
                ztUser.userType = 1
                return ztUser
            }

            override fun getOptionSucActivity(): Class<out Activity> {
                return OptionSucActivity::class.java
            }
        })

    }
}
