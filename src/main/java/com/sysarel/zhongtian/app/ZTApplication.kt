/*
 * Holds app-wide setup. When the companion loads, it installs default header and footer builders
 * for every SmartRefreshLayout. onCreate records the instance and sets up ZXing in every process,
 * but starts RongIM only in the main one. retrofit() builds a fresh client factory on each call.
 * ztServer is created once, on first access, from that factory's defaults.
 */
package com.sysarel.zhongtian.app

import android.app.Application

import com.sysarel.zhongtian.BuildConfig
import com.sysarel.zhongtian.api.ZTService
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AddCookiesInterceptor
import com.sysarel.zhongtian.net.LoggingInterceptor
import com.sysarel.zhongtian.net.ReceivedCookiesInterceptor
import com.sysarel.zhongtian.net.RetrofitFactory
import com.sysarel.zhongtian.net.TokenImpl
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.uuzuche.lib_zxing.activity.ZXingLibrary

import io.rong.imkit.utils.SystemUtils

import kotlin.properties.Delegates

open class ZTApplication : Application() {


    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException. Only this class
         * can set it.
         */
        var instance by Delegates.notNull<ZTApplication>()
            private set

        /**
         * Runs once, when the companion is first loaded, so the builders are in place before any
         * refresh layout asks for them. The header also blocks content while refreshing.
         */
        init {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setDisableContentWhenRefresh(true)
                ClassicsHeader(context)
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).apply {
                    setDrawableSize(20F)
                }
            }

        }


    }


    /**
     * Built on first access with timeOut 10 and retry true. Later retrofit() calls with other
     * arguments make separate factories that are not cached.
     */
    val ztServer: ZTService by lazy { retrofit().createClazz(ZTService::class.java) }


    override fun onCreate() {
        super.onCreate()
        // Set first, so code run by the following setup calls can reach the instance.
        instance = this
        //二维码
        ZXingLibrary.initDisplayOpinion(this)
        // onCreate runs in every process of the app. init(this) is called before
        // getInstance().initRongIm().
        if (isMainProcess()) {

            ImRongHelper.init(this)
            ImRongHelper.getInstance().initRongIm()
        }

    }


    private fun isMainProcess(): Boolean {
        // The main process is named after the package, while extra processes carry a suffix after
        // the name, so they fail this check.
        return SystemUtils.getCurProcessName(this) == applicationInfo.packageName
    }



    /**
     * Each call makes two new TokenImpl objects, one for reading received cookies and one for
     * adding cookies, plus a logging interceptor, added in that order. Logging follows
     * DEVELOPER_MODE.
     */
    fun retrofit( timeOut: Long = 10L,retry:Boolean=true):RetrofitFactory {
        return RetrofitFactory.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .timeOut(timeOut)
                .retryOnConnectionFailure(retry)
                .enableLog(BuildConfig.DEVELOPER_MODE)
                .addInterceptor(
                    ReceivedCookiesInterceptor(
                        TokenImpl
                            (this)
                    )
                )
                .addInterceptor(
                    AddCookiesInterceptor(
                        TokenImpl
                            (this)
                    )
                )
                .addInterceptor(LoggingInterceptor())
                .create()

    }
}
