/*
 * Loads a page of visitors for a house, fetches one visitor by id and submits a new visitor, all
 * through ownerServer. Each call publishes its HttpResult into a separate LiveData. Each method
 * pairs the server observable with a SimpleSubscriber whose callback stores the result, then
 * passes both to the inherited request. The calls are independent of one another.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.VisitorEntity

class VisitorViewModel:BaseViewModel() {
    val visitorsModel by lazy {
        MutableLiveData<HttpResult<List<VisitorEntity>>>()
    }
    val visitorModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }
    val addVisitorModel by lazy {
        MutableLiveData<HttpResult<String>>()
    }

    fun queryVisitor(
        housesId:String,
        page:Int,
        pageSize:Int=Constants.PAGE_SIZE
    ){
        val observable = OwnerApp.instance.ownerServer.queryVisitor(housesId,page,pageSize)
        val subscriber = SimpleSubscriber<List<VisitorEntity>>()
        subscriber.callback {
            visitorsModel.value = it
        }
        request(observable, subscriber)
    }
    fun queryVisitorById(
       id:String
    ){
        val observable = OwnerApp.instance.ownerServer.queryVisitorById(id)
        // The result is typed as a String, not a VisitorEntity, so visitorModel observers receive
        // the payload as text.
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            visitorModel.value = it
        }
        request(observable, subscriber)
    }
    /**
     * The map goes straight to ownerServer.addVisitor and is not checked here.
     */
    fun addVisitor(params: HashMap<String,String>){
        val observable = OwnerApp.instance.ownerServer.addVisitor(params)
        val subscriber = SimpleSubscriber<String>()
        subscriber.callback {
            addVisitorModel.value = it
        }
        request(observable, subscriber)
    }

}
