/*
 * Runs the owner app's home, discover and news requests through BaseViewModel.request. Each
 * request has its own MutableLiveData, and every answer is written to it whole. The request
 * methods share one private helper that subscribes a SimpleSubscriber, and that subscriber's
 * callback sets the model. Screens observe a model and then call the matching method. readNews and
 * shareSuccess only send their request and store nothing.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.ApartmentLayoutEntity
import com.sysarel.ztowner.entity.BannerBean
import com.sysarel.ztowner.entity.BuyingGuideEntity
import com.sysarel.ztowner.entity.HomeConsultantsEntity
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.entity.NewsDetailsEntity
import com.sysarel.ztowner.entity.NewsEntity
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.sysarel.ztowner.entity.OwnerStatusEntity
import com.sysarel.ztowner.entity.PropertyEntity
import com.sysarel.ztowner.entity.PropertyInfoEntity
import com.sysarel.ztowner.entity.PropertyNewsModel
import com.sysarel.ztowner.entity.UnreadEntity
import io.reactivex.Observable

/**
 * Home, discover and news screens: each query publishes its whole HttpResult on its own LiveData.
 */
class DiscoverViewModel : BaseViewModel() {

    // 通过 by lazy 初始化对象
    val defaultHouseModel: MutableLiveData<HttpResult<HouseEntity>> by lazy { MutableLiveData<HttpResult<HouseEntity>>() }

    /**
     * Follows the same pattern as query, but is written out in full: the result for the given
     * coordinate string is set on defaultHouseModel.
     */
    fun queryHouseByLatlng(latLng: String) {
        val observable = OwnerApp.instance.ownerServer.queryHouseByLatlng(latLng)
        val subscriber: SimpleSubscriber<HouseEntity> = SimpleSubscriber<HouseEntity>().apply {
            callback { defaultHouseModel.setValue(it) }
        }
        request(observable, subscriber)
    }

    /**
     * Each model is created lazily on first access. After that, the observing screen and the
     * request callback share the same instance.
     */
    val housesModel by lazy { MutableLiveData<HttpResult<ApartmentLayoutEntity>>() }
    val ownerStatusModel by lazy { MutableLiveData<HttpResult<OwnerStatusEntity>>() }
    val unreadModel by lazy { MutableLiveData<HttpResult<UnreadEntity>>() }
    val bannerModel by lazy { MutableLiveData<HttpResult<ArrayList<BannerBean>>>() }
    val buyingGuideModel by lazy { MutableLiveData<HttpResult<List<BuyingGuideEntity>>>() }
    val homeConsultantsModel by lazy { MutableLiveData<HttpResult<HomeConsultantsEntity>>() }
    val propertyListModel by lazy { MutableLiveData<HttpResult<List<PropertyEntity>>>() }
    val propertyNewsModel by lazy { MutableLiveData<HttpResult<List<PropertyNewsModel>>>() }
    val propertyInfoModel by lazy { MutableLiveData<HttpResult<PropertyInfoEntity>>() }
    val newsDetailsModel by lazy { MutableLiveData<HttpResult<NewsDetailsEntity>>() }
    val newsListModel by lazy { MutableLiveData<HttpResult<List<NewsEntity>>>() }
    val newsModel by lazy { MutableLiveData<HttpResult<List<NewsOfficialEntity>>>() }
    val recommendModel by lazy { MutableLiveData<HttpResult<List<NewsEntity>>>() }
    val signUpActivityModel by lazy { MutableLiveData<HttpResult<JsonObject>>() }

    /**
     * The getter reads OwnerApp.instance.ownerServer again on every access instead of keeping a
     * copy.
     */
    private val server get() = OwnerApp.instance.ownerServer

    /**
     * Posts every result of observable to model.
     */
    private fun <T> query(observable: Observable<HttpResult<T>>, model: MutableLiveData<HttpResult<T>>) {
        // Every call subscribes afresh. When two calls of the same query overlap, whichever answer
        // arrives last is left as the model's value.
        request(observable, SimpleSubscriber<T>().apply { callback { model.value = it } })
    }

    /**
     * Any housesId works for an owner; a tenant passes the rented house.
     */
    fun queryHouses(housesId: String) = query(server.apartmentLayout(housesId), housesModel)

    /**
     * The answer to server.queryNum goes to ownerStatusModel.
     */
    fun queryOwnerStatus() = query(server.queryNum(), ownerStatusModel)

    /**
     * The unread count is published as the whole UnreadEntity result.
     */
    fun queryMsgUnreadNum() = query(server.queryMsgUnreadNum(), unreadModel)

    /**
     * Banner type 1 is the home page; the shop uses type 2.
     */
    fun bannerList() = query(server.queryBanner(1), bannerModel)

    /**
     * page and size go to the server unchanged. Each page replaces the previous value in
     * buyingGuideModel, so a screen that appends pages has to keep its own accumulated list.
     */
    fun queryBuyingGuideList(page: Int, size: Int) = query(server.queryBuyingGuideList(page, size), buyingGuideModel)

    fun queryHomeConsultants() = query(server.queryHomeConsultants(), homeConsultantsModel)

    /**
     * Paged like queryBuyingGuideList: each answer replaces the previous page in
     * propertyListModel.
     */
    fun queryPropertyList(page: Int, size: Int) = query(server.queryPropertyList(page, size), propertyListModel)

    /**
     * Paged as well. Each answer replaces the previous page in propertyNewsModel.
     */
    fun queryPropertyNewsList(page: Int, size: Int) = query(server.queryPropertyNewsList(page, size), propertyNewsModel)

    /**
     * The result for the given id replaces any earlier one, so only the last property requested
     * stays in propertyInfoModel.
     */
    fun queryPropertyInfo(id: String) = query(server.queryPropertyInfo(id), propertyInfoModel)

    /**
     * id and type go to the server unchanged. The same type is what readNews takes when recording
     * the read.
     */
    fun queryNewsDetails(id: String, type: Int) = query(server.queryNewsDetails(id, type), newsDetailsModel)

    /**
     * newsListModel and recommendModel both hold List<NewsEntity>, but they are separate LiveData,
     * so answers of the two queries never mix.
     */
    fun queryNewsList(id: String, page: Int, size: Int, type: Int) = query(server.queryNewsList(id, page, size, type), newsListModel)

    /**
     * Reads server.queryNewsCollectionList, and the answer goes to newsModel.
     */
    fun queryNewsModel(page: Int, size: Int) = query(server.queryNewsCollectionList(page, size), newsModel)

    /**
     * Paged recommendations go to recommendModel, one page at a time.
     */
    fun queryRecommendModel(page: Int, size: Int) = query(server.queryRecommendList(page, size), recommendModel)

    /**
     * The sign-up answer is kept as a raw JsonObject result in signUpActivityModel.
     */
    fun signUpActivity(id: String, number: Int, name: String, phone: String) =
        query(server.signUpActivity(id, number, name, phone), signUpActivityModel)

    /**
     * Records the read; the answer is not used.
     */
    fun readNews(id: String, type: Int) = request(server.readNews(id, type))

    /**
     * Reports a finished share so the server can credit it; the answer is not used.
     */
    fun shareSuccess() = request(server.ownerShare())
}
