/*
 * Fetches data for a shop screen over the network and publishes each response through its own
 * LiveData. Each method asks the app-wide owner server for an observable. It attaches a
 * SimpleSubscriber whose callback stores the HttpResult in the matching field, then hands both to
 * the inherited request. The methods share no state apart from these five fields.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.BannerBean
import com.sysarel.ztowner.entity.CategoryBean
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.ShopBean

class ShopViewModel : BaseViewModel() {
    /**
     * Each LiveData is created lazily, on first access by an observer or by a callback.
     */
    val bannerModel by lazy { MutableLiveData<HttpResult<ArrayList<BannerBean>>>() }
    val tagModel by lazy { MutableLiveData<HttpResult<ArrayList<CommonNameBean>>>() }
    val shopListModel by lazy { MutableLiveData<HttpResult<ArrayList<ShopBean>>>() }
    val categoryListModel by lazy { MutableLiveData<HttpResult<ArrayList<CategoryBean>>>() }
    /**
     * This has the same element type as categoryListModel but is filled only by queryShopClass, so
     * the two results never overwrite each other.
     */
    val filterListModel by lazy { MutableLiveData<HttpResult<ArrayList<CategoryBean>>>() }
    fun bannerList() {
        val observable = OwnerApp.instance.ownerServer.queryBanner(2)
        val subscriber = SimpleSubscriber<ArrayList<BannerBean>>().apply {
            callback {
                // Setting value rather than posting it means this callback must run on the main
                // thread.
                bannerModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryShopTag() {
        val observable = OwnerApp.instance.ownerServer.queryShopTag()
        val subscriber = SimpleSubscriber<ArrayList<CommonNameBean>>().apply {
            callback {
                tagModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryShopList(
        lonLat: String,
        page: Int,
        pageSize: Int,
        classId: String?,
        tags: String?,
        sort: String?
    ) {
        // The paging and filter arguments are forwarded unchanged, and a null classId, tags or
        // sort is passed on as null.
        val observable =
            OwnerApp.instance.ownerServer.queryShopList(lonLat, page, pageSize, classId, tags, sort)
        val subscriber = SimpleSubscriber<ArrayList<ShopBean>>().apply {
            callback {
                // Every page replaces the previous value, so a caller that appends pages has to
                // keep its own list.
                shopListModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryMallClassify() {
        val observable = OwnerApp.instance.ownerServer.queryMallClassify()
        val subscriber = SimpleSubscriber<ArrayList<CategoryBean>>().apply {
            callback {
                categoryListModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryShopClass() {
        val observable = OwnerApp.instance.ownerServer.queryShopClass()
        val subscriber = SimpleSubscriber<ArrayList<CategoryBean>>().apply {
            callback {
                filterListModel.value = it
            }
        }
        request(observable, subscriber)
    }
}
