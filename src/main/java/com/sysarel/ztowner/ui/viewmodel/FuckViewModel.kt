/*
 * Submits feedback and loads a paged list of the user's own feedback, posting each server response
 * into its own LiveData field.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.FuckBean

class FuckViewModel : ZTViewModel() {

    /**
     * The imgs string is sent as given; the result is posted to addFuckModel.
     */
    fun pushFeedback(propertyId: String, housesId: String, content: String, imgs: String) {
        val observable =
            OwnerApp.instance.ownerServer.pushFeedback(propertyId, housesId, content, imgs)
        request(observable,
            SimpleSubscriber<Any>().apply { callback { addFuckModel.value = it } })
    }

    /**
     * Page size is fixed by Constants.PAGE_SIZE; the result is posted to fuckModel.
     */
    fun queryMyFeedback(propertyId: String, page: Int) {
        val observable =
            OwnerApp.instance.ownerServer.queryMyFeedback(propertyId, page, Constants.PAGE_SIZE)
        request(observable,
            SimpleSubscriber<List<FuckBean>>().apply { callback { fuckModel.value = it } })
    }

    /**
     * Each field is created on first access.
     */
    val addFuckModel by lazy { MutableLiveData<HttpResult<Any>>() }
    val fuckModel by lazy { MutableLiveData<HttpResult<List<FuckBean>>>() }
}
