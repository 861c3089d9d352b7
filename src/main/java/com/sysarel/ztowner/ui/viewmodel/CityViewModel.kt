/*
 * Looks up cities by id and publishes the server's HttpResult in a LiveData field for the UI to
 * observe.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CityEntity

class CityViewModel : BaseViewModel() {

    val cityModel by lazy { MutableLiveData<HttpResult<List<CityEntity>>>() }

    /**
     * 根据城市id查询城市
     */
    fun queryCityById(id: String) {
        // The id goes to the server unchanged; the reply is a list even though it is a single-id
        // lookup.
        val ob = OwnerApp.instance.ownerServer.queryCityById(id)
        val subscriber = SimpleSubscriber<List<CityEntity>>().apply {
            callback {
                cityModel.value = it
            }
        }
        request(ob, subscriber)
    }

}
