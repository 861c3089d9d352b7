/*
 * Fetches product categories, paged product lists and paged service shops from OwnerApp's
 * ownerServer, publishing each HttpResult into its own LiveData for a screen to observe. Every
 * method pairs the server observable with a SimpleSubscriber whose callback stores the result,
 * then passes both to the inherited request. The three flows share no state and need no call
 * order.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.ShopBean

class SpecialShopViewModel : BaseViewModel() {

    /**
     * Created lazily on first access, so observers and callbacks share one instance, and each
     * response replaces the previous value.
     */
    val typeModel by lazy { MutableLiveData<HttpResult<ArrayList<CommonNameBean>>>() }

    val goodsModel by lazy { MutableLiveData<HttpResult<ArrayList<GoodsBean>>>() }

    val serviceModel by lazy { MutableLiveData<HttpResult<ArrayList<ShopBean>>>() }


    fun queryGoodsClassify(type: Int) {
        val observable =
            OwnerApp.instance.ownerServer.queryGoodsClassify(type)
        val subscriber = SimpleSubscriber<ArrayList<CommonNameBean>>()
        subscriber.callback {
            typeModel.value = it
        }
        request(observable, subscriber)
    }


    /**
     * The page size is fixed at Constants.PAGE_SIZE. Each page's result replaces goodsModel's
     * value rather than being appended, so any merging of pages happens in the observer.
     */
    fun queryGoodsLists(typeId: Int, specialId: Int, lonLat: String, page: Int) {
        val observable =
            OwnerApp.instance.ownerServer.queryGoodsLists(typeId, specialId, lonLat, page, Constants.PAGE_SIZE)
        val subscriber = SimpleSubscriber<ArrayList<GoodsBean>>()
        subscriber.callback {
            goodsModel.value = it
        }
        request(observable, subscriber)
    }

    /**
     * name is nullable and is forwarded unchanged to queryBMService.
     */
    fun queryBMService(lonLat: String, page: Int, name: String?) {
        val observable =
            OwnerApp.instance.ownerServer.queryBMService(lonLat, page, Constants.PAGE_SIZE, name)
        val subscriber = SimpleSubscriber<ArrayList<ShopBean>>()
        subscriber.callback {
            serviceModel.value = it
        }
        request(observable, subscriber)
    }

}
