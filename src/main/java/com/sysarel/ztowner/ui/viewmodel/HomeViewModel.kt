package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.HouseEntity

class HomeViewModel : BaseViewModel() {

    // 通过 by lazy 初始化对象
    val defaultHouseModel: MutableLiveData<HttpResult<HouseEntity>> by lazy { MutableLiveData<HttpResult<HouseEntity>>() }

    /**
     * The location string is passed through unchanged, so its format must match what
     * queryHouseByLatlng expects on the server.
     */
    fun queryHouseByLatlng(latLng: String) {
        val observable = OwnerApp.instance.ownerServer.queryHouseByLatlng(latLng)
        val subscriber: SimpleSubscriber<HouseEntity> = SimpleSubscriber<HouseEntity>().apply {
            // Each reply replaces the previous default house; concurrent calls leave whichever
            // response arrives last.
            callback { defaultHouseModel.setValue(it) }
        }
        request(observable, subscriber)
    }
}
