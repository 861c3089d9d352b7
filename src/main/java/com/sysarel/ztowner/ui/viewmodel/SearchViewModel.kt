/*
 * Fetches the user's search history, deletes it, and runs paged goods searches, each in the same
 * way: it builds an observable from OwnerApp.instance.ownerServer, passes it to the inherited
 * request with a SimpleSubscriber, and the subscriber's callback publishes the HttpResult into
 * that operation's own LiveData. The screen observes historyModel, delHistoryModel and
 * goodsListModel. The calls can come in any order, and each response replaces only its own
 * LiveData's value.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.GoodsBean
import java.util.ArrayList

class SearchViewModel : BaseViewModel() {

    /**
     * The LiveData is created lazily on first access, so an observer registered before the first
     * query holds the same instance that later results are written to.
     */
    val historyModel: MutableLiveData<HttpResult<ArrayList<CommonNameBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<CommonNameBean>>>() }

    /**
     * 搜索历史
     */
    fun querySearchHistory() {
        val observable = OwnerApp.instance
            .ownerServer
            .querySearchHistory()

        request(observable, SimpleSubscriber<ArrayList<CommonNameBean>>().apply {
            callback {
                // The result is assigned through value, not postValue, so LiveData requires this
                // callback to run on the main thread.
                historyModel.value = it
            }
        })
    }

    val delHistoryModel: MutableLiveData<HttpResult<Any?>> by lazy { MutableLiveData<HttpResult<Any?>>() }


    /**
     * 删除历史
     */
    fun delSearchHistory() {
        val observable = OwnerApp.instance
            .ownerServer
            .delSearchHistory()

        request(observable, SimpleSubscriber<Any>().apply {
            callback {
                delHistoryModel.value = it
            }
        })
    }

    val goodsListModel : MutableLiveData<HttpResult<ArrayList<GoodsBean>>> by lazy { MutableLiveData<HttpResult<ArrayList<GoodsBean>>>() }

    /**
     * 搜索商品列表
     */
    fun queryGoodsList(lonLat : String, page: Int, size: Int, name: String) {
        val observable = OwnerApp.instance
            .ownerServer
            .queryGoodsList(lonLat, page, size, name)

        request(observable, SimpleSubscriber<ArrayList<GoodsBean>>().apply {
            callback {
                // Each page replaces the previous value instead of adding to it, so the observer
                // must merge pages if it needs to.
                goodsListModel.value = it
            }
        })
    }
}
