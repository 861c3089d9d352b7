/*
 * Declares the owner client's HTTP API as a Retrofit interface. Retrofit generates the
 * implementation, and each method maps to one endpoint path. Almost every call is a form-encoded
 * POST whose result is wrapped in HttpResult, and it is emitted through an RxJava Observable,
 * which needs an RxJava call adapter registered on the Retrofit instance. Methods with arguments
 * carry @FormUrlEncoded, with @Field or @FieldMap supplying the body pairs. Methods without
 * arguments leave it off, because Retrofit rejects a form-encoded method that has no field. The
 * one exception is cityCodeByLocation, a GET with query parameters whose GeoCodeResponse comes
 * back unwrapped.
 */
package com.sysarel.ztowner.api

import com.google.gson.JsonObject
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztemployee.entity.BlueOpenDoor
import com.sysarel.ztowner.entity.AddressBean
import com.sysarel.ztowner.entity.ApartmentLayoutEntity
import com.sysarel.ztowner.entity.BannerBean
import com.sysarel.ztowner.entity.BillEntity
import com.sysarel.ztowner.entity.BillResponse
import com.sysarel.ztowner.entity.BuyingGuideEntity
import com.sysarel.ztowner.entity.CarPriceBean
import com.sysarel.ztowner.entity.CategoryBean
import com.sysarel.ztowner.entity.CityBean
import com.sysarel.ztowner.entity.CityEntity
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.ContactEntity
import com.sysarel.ztowner.entity.CouponBean
import com.sysarel.ztowner.entity.CouponDetail
import com.sysarel.ztowner.entity.EvaluationBean
import com.sysarel.ztowner.entity.FuckBean
import com.sysarel.ztowner.entity.GeoCodeResponse
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.GoodsDetailBean
import com.sysarel.ztowner.entity.HomeConsultantsEntity
import com.sysarel.ztowner.entity.HouseCheckEntity
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.entity.HouseRelativeEntityNew
import com.sysarel.ztowner.entity.InviteEntity
import com.sysarel.ztowner.entity.ListResultModel
import com.sysarel.ztowner.entity.MessageEntity
import com.sysarel.ztowner.entity.NewsDetailsEntity
import com.sysarel.ztowner.entity.NewsEntity
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.sysarel.ztowner.entity.OrderBean
import com.sysarel.ztowner.entity.OrderDetail
import com.sysarel.ztowner.entity.OrderProgress
import com.sysarel.ztowner.entity.OwnerStatusEntity
import com.sysarel.ztowner.entity.PropertyEntity
import com.sysarel.ztowner.entity.PropertyInfoEntity
import com.sysarel.ztowner.entity.PropertyNewsModel
import com.sysarel.ztowner.entity.QrOpenDoor
import com.sysarel.ztowner.entity.RepairEntity
import com.sysarel.ztowner.entity.ScoreEntity
import com.sysarel.ztowner.entity.ServiceBean
import com.sysarel.ztowner.entity.ShopBean
import com.sysarel.ztowner.entity.ShopCouponBean
import com.sysarel.ztowner.entity.ShopPayEntity
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.entity.UnreadEntity
import com.sysarel.ztowner.entity.UserEntity
import com.sysarel.ztowner.entity.VersionEntity
import com.sysarel.ztowner.entity.VisitorEntity
import com.sysarel.ztowner.entity.WxPayEntity
import com.sysarel.ztowner.entity.ZfbPayEntity

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 *client:业主
 */
interface OwnerService {

    @FormUrlEncoded
    @POST("base/login")
    fun login( @Field("phone") phone: String,
               @Field("authCode") authCode: String): Observable<HttpResult<UserEntity>>

    /**
     * 业主 获取小区信息
     */
    @FormUrlEncoded
    @POST("api/getAllProperty")
    fun communities(@Field("cityCode") cityCode: String, @Field("pageNo") pageNo: Int,
                    @Field("size") size: Int): Observable<HttpResult<List<SimpleMapEntity>>>

    /**
     * 业主 获取首页等信息
     */
    @POST("api/getOwnerHouses")
    fun houses(): Observable<HttpResult<List<HouseEntity>>>

    /**
     * 业主 获取用户房屋信息以及所有房屋信息
     */
    @POST("api/getAllOwnerHouses")
    fun allHouses(): Observable<HttpResult<List<HouseEntity>>>

    /**
     * 根据经纬度查询默认房屋
     */
    @FormUrlEncoded
    @POST("api/getOwnerDefaultHouses")
    fun queryHouseByLatlng(@Field("lonLat") lonLat: String): Observable<HttpResult<HouseEntity>>

    /**
     * 业主/客服绑定房产
     */
    @FormUrlEncoded
    @POST("api/addData")
    fun bindHouse(@Field("housesId") housesId: String,
                  @Field("name") name: String,
                  @Field("phone") phone: String,
                  @Field("type") type: Int): Observable<HttpResult<String>>

    /**
     * 业主查询账单绑定房产
     */
    @FormUrlEncoded
    @POST("api/queryPaidUpExpenditure")
    fun queryBills(@Field("housesId") housesId: String,
                  @Field("payOff") payOff: Int,
                  @Field("pageNum") pageNum: Int,
                  @Field("size") size: Int): Observable<HttpResult<List<BillResponse>>>

    /**
     * 业主 获取报事报修信息
     */
    @FormUrlEncoded
    @POST("api/getRepairByRepairUserId")
    fun repairs(@Field("state") type: Int, @Field("pageNo") pageNo: Int,
                @Field("size") size: Int): Observable<HttpResult<List<RepairEntity>>>

    /**
     * 业主 获取水电手机号信息
     */
    @FormUrlEncoded
    @POST("api/getAllData")
    fun getSimpleMaps(@Field("dataType") dataType: Int,
                      @Field("pid") pid: String): Observable<HttpResult<List<SimpleMapEntity>>>

    /**
     * 业主 app升级
     */
    @FormUrlEncoded
    @POST("base/getNewVersion")
    fun queryAppVersion(@Field("type") type: Int): Observable<HttpResult<VersionEntity>>

    /**
     * 增加访客
     */
    @FormUrlEncoded
    @POST("api/addVisitors")
    fun addVisitor(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

    /**
     * 申请报修
     */
    @FormUrlEncoded
    @POST("api/applicationRepair")
    fun repair(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

    /**
     * 访客列表
     */
    @FormUrlEncoded
    @POST("api/queryVisitorsList")
    fun queryVisitor(@Field("housesId") houseId: String,
                     @Field("pageNum") pageNum: Int,
                     @Field("size") size: Int): Observable<HttpResult<List<VisitorEntity>>>

    /**
     * 访客信息
     */
    @FormUrlEncoded
    @POST("api/queryVisitorsInfo")
    fun queryVisitorById(@Field("id") id: String): Observable<HttpResult<String>>

    /**
     * 蓝牙开门
     */
    @FormUrlEncoded
    @POST("api/queryMyAccessControl")
    fun blueOpenDoor(@Field("id") houseId: String, @Field("type") type: Int): Observable<HttpResult<List<BlueOpenDoor>>>

    /**
     * 二维码开门
     */
    @FormUrlEncoded
    @POST("api/queryMyAccessControl")
    fun qrOpenDoor(@Field("id") houseId: String,
                   @Field("type") type: Int): Observable<HttpResult<QrOpenDoor>>

    /**
     * 查询历史邀请人
     */
    @FormUrlEncoded
    @POST("api/queryHistoryInvite")
    fun queryHistoryInvite(@Field("id") id: String): Observable<HttpResult<InviteEntity>>

    /**
     * 查询通知消息
     */
    @FormUrlEncoded
    @POST("api/queryOwnerInformationList")
    fun queryMessages(@Field("pageNum") pageNum: Int,
                      @Field("size") size: Int,
                      @Field("type") type: Int): Observable<HttpResult<List<MessageEntity>>>

    /**
     * 查询未读活动消息条数
     */
    @POST("api/queryOwnerNewInformation")
    fun queryMsgUnreadNum(): Observable<HttpResult<UnreadEntity>>

    /**
     * 查询活动列表
     */
    @FormUrlEncoded
    @POST("api/queryOwnerNewsList")
    fun queryActiviteList(@Field("pageNo") pageNum: Int,
                          @Field("size") size: Int): Observable<HttpResult<List<NewsEntity>>>

    /**
     * 查询新闻列表
     */
    @FormUrlEncoded
    @POST("api/queryNewsList")
    fun queryNewsList(@Field("id") id: String,
                      @Field("pageNo") pageNum: Int,
                      @Field("size") size: Int,
                      @Field("type") type: Int): Observable<HttpResult<List<NewsEntity>>>

    /**
     * 查询收藏列表
     */
    @FormUrlEncoded
    @POST("api/queryCollection")
    fun queryNewsCollectionList(@Field("pageNo") pageNum: Int,
                                @Field("size") size: Int): Observable<HttpResult<List<NewsOfficialEntity>>>

    /**
     * 新闻阅读
     */
    @FormUrlEncoded
    @POST("api/readNews")
    fun readNews(@Field("id") id: String,
                      @Field("type") type: Int): Observable<HttpResult<JsonObject>>

    /**
     * 查询新闻详情
     */
    @FormUrlEncoded
    @POST("api/queryNewsInfo")
    fun queryNewsDetails(@Field("id") id: String,
                         @Field("type") type: Int): Observable<HttpResult<NewsDetailsEntity>>

    /**
     * 查询报事报修信息
     */
    @FormUrlEncoded
    @POST("api/getRepairInfo1")
    fun repairInfoById(@Field("id") id: String,
                       @Field("type") type: Int): Observable<HttpResult<RepairEntity>>

    /**
     * 查询报事报修数量
     */
    @POST("api/getProcessing")
    fun queryRepairHandlingNum(): Observable<HttpResult<Int>>

    /**
     * 查询我的状态
     * 包括会员状态，可使用的积分数，打赏数
     */
    @POST("api/queryNum")
    fun queryNum(): Observable<HttpResult<OwnerStatusEntity>>

    /**
     * 查询房屋审核信息
     */
    @FormUrlEncoded
    @POST("api/getDataByHouseId")
    fun queryHouseApplyByHouseId(@Field("housesId") housesId: String): Observable<HttpResult<List<HouseCheckEntity>>>

    /**
     * 查询房屋关联人信息
     */
    @FormUrlEncoded
    @POST("api/getAllOwnerByHousesId")
    fun queryRelativeByHouseId(@Field("housesId") housesId: String): Observable<HttpResult<HouseRelativeEntityNew>>

    /**
     * 轮播图
     */
    @FormUrlEncoded
    @POST("base/queryBanner")
    fun queryBanner(@Field("type") type: Int): Observable<HttpResult<ArrayList<BannerBean>>>

    /**
     * 会员顾问
     */
    @POST("api/queryHomeConsultants")
    fun queryHomeConsultants(): Observable<HttpResult<HomeConsultantsEntity>>

    /**
     * Pages through property entries. For example, queryPropertyList(1, 10) posts
     * pageNo=1&size=10. The paging field name is not uniform across this interface. queryBills,
     * queryVisitor and queryMessages send "pageNum". queryScoreList also sends "pageNum" even
     * though its parameter is called pageNo, and queryActiviteList sends "pageNo" from a parameter
     * called pageNum. When adding or copying a paged call, go by the endpoint's annotation string
     * rather than the parameter name. Nullable fields elsewhere, such as name, classifyId,
     * couponId and status, are left out of the body entirely when null.
     */
    @FormUrlEncoded
    @POST("api/queryPropertyList")
    fun queryPropertyList(@Field("pageNo") pageNo: Int,
                          @Field("size") size: Int): Observable<HttpResult<List<PropertyEntity>>>

    /**
     * 根据年月日查询账单
     */
    @FormUrlEncoded
    @POST("api/queryByMonth")
    fun queryBillByMonth(@Field("housesId") housesId: String,
                         @Field("month") atMonth: String): Observable<HttpResult<List<BillEntity>>>

    /**
     * 提交投诉
     */
    @FormUrlEncoded
    @POST("api/pushFeedback")
    fun pushFeedback(@Field("propertyId") propertyId: String,
                     @Field("housesId") housesId: String,
                     @Field("content") content: String,
                     @Field("imgs") imgs: String): Observable<HttpResult<Any>>

    /**
     * 查询投诉反馈列表
     */
    @FormUrlEncoded
    @POST("api/queryMyFeedback")
    fun queryMyFeedback(@Field("propertyId") propertyId: String,
                        @Field("pageNo") pageNo: Int,
                        @Field("size") size: Int): Observable<HttpResult<List<FuckBean>>>

    /**
     * 查询物业信息
     */
    @FormUrlEncoded
    @POST("api/queryPropertyInfo")
    fun queryPropertyInfo(@Field("id") propertyId: String): Observable<HttpResult<PropertyInfoEntity>>

    /**
     * 修改用户头像/性别/昵称
     */
    @FormUrlEncoded
    @POST("api/updateDate")
    fun updateProfile(@FieldMap params: HashMap<String, String>): Observable<HttpResult<String>>

    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("api/setWXPhone")
    fun bindPhone(@Field("authCode") authCode: String,
                  @Field("phone") phone: String,
                  @Field("openid") openid: String): Observable<HttpResult<String>>

    /**
     * 获取省
     */
    @FormUrlEncoded
    @POST("base/getDataByParentId")
    fun queryCityById(@Field("parentId") parentId: String): Observable<HttpResult<List<CityEntity>>>

    /**
     * 通过微信的方式登录
     */
    @FormUrlEncoded
    @POST("base/wxLogin")
    fun loginByWx(@Field("headimgurl") headImage: String,
                  @Field("nickname") nickname: String,
                  @Field("openid") openId: String,
                  @Field("sex") sex: Int): Observable<HttpResult<UserEntity>>

    /**
     * 微信支付-物业
     */
    @FormUrlEncoded
    @POST("api/wxPayExpenditureAmount")
    fun paymentByWx(@Field("amount") amount: String,
                    @Field("housesId") housesId: String,
                    @Field("months") months: String): Observable<HttpResult<WxPayEntity>>

    /**
     * 支付宝支付-物业
     */
    @FormUrlEncoded
    @POST("api/aliPayExpenditureAmount")
    fun paymentBZfb(@Field("amount") amount: String,
                    @Field("housesId") housesId: String,
                    @Field("months") months: String): Observable<HttpResult<ZfbPayEntity>>

    /**
     * 更换手机号
     */
    @FormUrlEncoded
    @POST("api/setPhone")
    fun changeTel(@Field("authCode") authCode: String,
                  @Field("phone") phone: String): Observable<HttpResult<JsonObject>>

    /**
     * 更换微信
     */
    @FormUrlEncoded
    @POST("api/cutoverWxAccount")
    fun changeWx(@Field("headimgurl") headImage: String,
                 @Field("nickname") nickname: String,
                 @Field("openid") openId: String,
                 @Field("sex") sex: Int): Observable<HttpResult<UserEntity>>

    /**
     * 查询物业新闻列表
     */
    @FormUrlEncoded
    @POST("api/queryPropertyNewsList")
    fun queryPropertyNewsList(@Field("pageNo") pageNo: Int,
                              @Field("size") size: Int): Observable<HttpResult<List<PropertyNewsModel>>>

    /**
     * 小区推荐
     */
    @FormUrlEncoded
    @POST("api/queryAllNews")
    fun queryRecommendList(@Field("pageNo") pageNo: Int,
                           @Field("size") size: Int): Observable<HttpResult<List<NewsEntity>>>

    /**
     * 查询购物指南列表
     */
    @FormUrlEncoded
    @POST("api/queryBuyingGuideList")
    fun queryBuyingGuideList(@Field("pageNo") pageNo: Int,
                             @Field("size") size: Int): Observable<HttpResult<List<BuyingGuideEntity>>>

    /**
     * 查询服务电话
     */
    @POST("api/queryAllPhone")
    fun queryServiceTel(): Observable<HttpResult<List<ContactEntity>>>

    /**
     * 查询积分列表
     */
    @FormUrlEncoded
    @POST("api/queryHistoryIntegral")
    fun queryScoreList(@Field("pageNum") pageNo: Int,
                       @Field("size") size: Int): Observable<HttpResult<ListResultModel<ScoreEntity>>>

    /**
     * 查询积分规则
     */
    @POST("api/queryPointsRules")
    fun queryPointsRules(): Observable<HttpResult<String>>

    /**
     * 首页签到
     */
    @POST("api/signIn")
    fun signIn(): Observable<HttpResult<JsonObject>>

    /**
     * 分享
     */
    @POST("api/ownerShare")
    fun ownerShare(): Observable<HttpResult<JsonObject>>

    /**
     * 报名活动
     */
    @FormUrlEncoded
    @POST("api/signUpActivity")
    fun signUpActivity(@Field("id") ownerNewsId: String,
    @Field("number") signUpNum: Int,
    @Field("name") name: String,
    @Field("phone") phone: String): Observable<HttpResult<JsonObject>>

    /**
     * 积分清单
     */
    @POST("api/queryIntegral")
    fun queryIntegral(): Observable<HttpResult<JsonObject>>

    /**
     * 积分
     */
    @FormUrlEncoded
    @POST("api/integralContrast")
    fun integralContrast(@Field("goodsIds") goodsId: String): Observable<HttpResult<Any>>

    /**
     * 运营商服务联系方式
     * 提交订单的时候用
     * 当前运营商未找到则发送-1
     */
    @FormUrlEncoded
    @POST("api/queryPhone")
    fun queryPhone(@Field("shopId") shopId: Int): Observable<HttpResult<ServiceBean>>

    /**
     * 查询首页模块列表
     */
    @POST("base/queryMallClassify")
    fun queryMallClassify(): Observable<HttpResult<ArrayList<CategoryBean>>>

    /**
     * 查询折扣优惠券或代金券列表
     * 数值不可空，可以传0
     */
    @FormUrlEncoded
    @POST("api/queryMerchantCoupon")
    fun queryMerchantCoupon(@Field("lonLat") lonLat: String,
                            @Field("pageNo") pageNo: Int,
                            @Field("size") size: Int,
                            @Field("sortType") sortType: Int,
                            @Field("name") name: String?,
                            @Field("classifyId")classifyId:Int?): Observable<HttpResult<ArrayList<ShopCouponBean>>>

    /**
     * 查询折扣优惠券或代金券详情
     */
    @FormUrlEncoded
    @POST("api/queryMerchantCouponInfo")
    fun queryMerchantCouponInfo(@Field("id") id: Int): Observable<HttpResult<CouponDetail>>

    /**
     * 购买优惠券
     */
    @FormUrlEncoded
    @POST("api/buyMerchantCoupon")
    fun buyMerchantCoupon(@Field("id") id: Int,
                          @Field("paymentType") payWay: Int,
                          @Field("shopId") shopId: Int): Observable<HttpResult<ShopPayEntity>>

    /**
     * 获取经纬度当前所在市
     */
    @GET("v3/geocode/regeo")
    fun cityCodeByLocation(@Query("location") lonLat: String,
                           @Query("key") key: String): Observable<GeoCodeResponse>

    /**
     * 查询周边商家列表
     */
    @FormUrlEncoded
    @POST("api/queryShopList")
    fun queryShopList(@Field("lonLat") lonLat: String,
                      @Field("pageNo") pageNo: Int,
                      @Field("size") size: Int,
                      @Field("shopClassId") shopClassId: String?,
                      @Field("tagIds") tagIds: String?,
                      @Field("sort") sort: String?): Observable<HttpResult<ArrayList<ShopBean>>>

    /**
     * 查询服务商家列表
     */
    @FormUrlEncoded
    @POST("api/queryBMService")
    fun queryBMService(@Field("lonLat") lonLat: String,
                       @Field("pageNo") pageNo: Int,
                       @Field("size") size: Int,
                       @Field("name") name: String?): Observable<HttpResult<ArrayList<ShopBean>>>

    /**
     * 查询商家详情
     */
    @FormUrlEncoded
    @POST("api/queryShopInfo")
    fun queryShopInfo(@Field("lonLat") lonLat: String, @Field("id") id: Int): Observable<HttpResult<ShopBean>>

    /**
     * 查询商家标签
     */
    @POST("api/queryShopTag")
    fun queryShopTag(): Observable<HttpResult<ArrayList<CommonNameBean>>>

    /**
     * 查询商家优惠券
     */
    @FormUrlEncoded
    @POST("api/queryShopCoupon")
    fun queryShopCoupon(@Field("shopId") id: Int): Observable<HttpResult<ArrayList<CouponBean>>>

    /**
     * 领取优惠券
     */
    @FormUrlEncoded
    @POST("api/receiveCoupon")
    fun receiveCoupon(@Field("shopId") shopId: Int, @Field("couponId") couponId: Int): Observable<HttpResult<Any>>

    /**
     * 查询商家商品分类
     */
    @FormUrlEncoded
    @POST("api/queryShopGoodsClassify")
    fun queryShopGoodsClassify(@Field("shopId") id: Int): Observable<HttpResult<ArrayList<CommonNameBean>>>

    /**
     * 查询商城模块下的商品分类
     */
    @FormUrlEncoded
    @POST("api/queryGoodsClassify")
    fun queryGoodsClassify(@Field("mallClassifyId") mallClassifyId: Int): Observable<HttpResult<ArrayList<CommonNameBean>>>

    /**
     * 查询商家类型还有信用标签
     */
    @POST("api/queryShopClass")
    fun queryShopClass(): Observable<HttpResult<ArrayList<CategoryBean>>>

    /**
     * 查询商品评价
     */
    @FormUrlEncoded
    @POST("api/queryComment")
    fun queryComment(@Field("goodsId") id: Int,
                     @Field("shopId") shopId: Int,
                     @Field("pageNo") pageNo: Int,
                     @Field("size") size: Int): Observable<HttpResult<ArrayList<EvaluationBean>>>

    /**
     * 查询搜索历史
     */
    @POST("api/querySearchHistory")
    fun querySearchHistory(): Observable<HttpResult<ArrayList<CommonNameBean>>>

    /**
     * 删除搜索历史
     */
    @POST("api/delSearchHistory")
    fun delSearchHistory(): Observable<HttpResult<Any>>

    /**
     * 查询商品列表
     */
    @FormUrlEncoded
    @POST("api/queryGoodsList")
    fun queryGoodsList(@Field("lonLat") lonLat: String,
                       @Field("pageNo") pageNo: Int,
                       @Field("size") size: Int,
                       @Field("name") name: String): Observable<HttpResult<ArrayList<GoodsBean>>>

    /**
     * 根据分类查询商品列表
     */
    @FormUrlEncoded
    @POST("api/queryGoodsLists")
    fun queryGoodsLists(@Field("classifyId") classifyId: Int,
                        @Field("mallClassifyId") mallClassifyId: Int,
                        @Field("lonLat") lonLat: String,
                        @Field("pageNo") pageNo: Int,
                        @Field("size") size: Int): Observable<HttpResult<ArrayList<GoodsBean>>>

    /**
     * 按照商家查询商品
     */
    @FormUrlEncoded
    @POST("api/queryGoodsByClassify")
    fun queryGoodsByClassify(@Field("shopId") id: Int,
                             @Field("classifyId") classifyId: Int,
                             @Field("size") size: Int = 1000,
                             @Field("pageNo") pageNo: Int = 1): Observable<HttpResult<ArrayList<GoodsBean>>>

    /**
     * Fetches one product's detail by sending the Kotlin id as the form field goodsId. For
     * example, queryGoodsInfo(42) posts goodsId=42 and yields HttpResult<GoodsDetailBean>.
     * queryGroupGoods posts the same field to a different path and returns a list of GoodsBean
     * instead. The neighbouring queryGoodsByClassify and queryShoppingCar declare Kotlin default
     * arguments for size and pageNo. Callers that omit them get those defaults filled in before
     * the proxy is called, so the server still receives explicit values.
     */
    @FormUrlEncoded
    @POST("api/queryGoodsInfo")
    fun queryGoodsInfo(@Field("goodsId") id: Int): Observable<HttpResult<GoodsDetailBean>>

    /**
     * 查询组合商品
     */
    @FormUrlEncoded
    @POST("api/queryGroupGoods")
    fun queryGroupGoods(@Field("goodsId") id: Int): Observable<HttpResult<ArrayList<GoodsBean>>>

    /**
     * 查询购物车
     */
    @FormUrlEncoded
    @POST("api/queryShoppingCar")
    fun queryShoppingCar(@Field("state") state: Int,
                         @Field("pageNo") pageNo: Int = 1,
                         @Field("size") size: Int = 2000): Observable<HttpResult<ArrayList<GoodsBean>>>

    /**
     * 更新购物车商品数量
     */
    @FormUrlEncoded
    @POST("api/updateGoodsNum")
    fun updateGoodsNum(@Field("goodsId") goodsId: Int,
                       @Field("number") number: Int): Observable<HttpResult<Any>>

    /**
     * 运营商删除购物车商品
     */
    @FormUrlEncoded
    @POST("api/delShoppingCar")
    fun delShoppingCar(@Field("goodsIds") goodsIds: String): Observable<HttpResult<Any>>

    /**
     * 运营商清空购物车失效商品
     */
    @POST("api/emptyFailureShoppingCar")
    fun emptyFailureShoppingCar(): Observable<HttpResult<Any>>

    /**
     * 查询购物车商品的优惠券
     */
    @FormUrlEncoded
    @POST("api/queryUserCoupon")
    fun queryUserCoupon(@Field("shopId") shopId: Int, @Field("json") json: String): Observable<HttpResult<ArrayList<CouponBean>>>

    /**
     * 提交订单
     * 传优惠券
     */
    @FormUrlEncoded
    @POST("api/submitOrder")
    fun submitOrder(@Field("json") json: String, @Field("companyUserCouponId") couponId: Int?): Observable<HttpResult<ArrayList<String>>>

    /**
     * 加入购物车
     */
    @FormUrlEncoded
    @POST("api/joinShoppingCar")
    fun joinShoppingCar(@Field("goodsId") id: Int, @Field("number") number: Int): Observable<HttpResult<Any>>

    /**
     * 查询支持的配送类型
     */
    @FormUrlEncoded
    @POST("base/queryByParentId")
    fun queryByParentId(@Field("parentId") parentId: Int): Observable<HttpResult<ArrayList<CityBean>>>

    /**
     * 计算地址金额
     * 传优惠券
     */
    @FormUrlEncoded
    @POST("api/queryShoppingCarPrice")
    fun queryShoppingCarPrice(@Field("json") json: String, @Field("companyUserCouponId") couponId: Int?): Observable<HttpResult<CarPriceBean>>

    /**
     * 查询收货地址
     */
    @FormUrlEncoded
    @POST("api/queryUserAddress")
    fun queryUserAddress(@Field("pageNo") pageNo: Int = 1,
                         @Field("size") size: Int = 2000): Observable<HttpResult<ArrayList<AddressBean>>>

    /**
     * 添加收货地址
     */
    @FormUrlEncoded
    @POST("api/insertUserAddress")
    fun insertUserAddress(@Field("address") address: String,
                          @Field("recipientName") name: String,
                          @Field("recipientPhone") phone: String): Observable<HttpResult<Any>>

    /**
     * 删除收货地址
     */
    @FormUrlEncoded
    @POST("api/delUserAddress")
    fun delUserAddress(@Field("id") id: Int): Observable<HttpResult<Any>>


    /**
     * 修改收货地址
     */
    @FormUrlEncoded
    @POST("api/editUserAddress")
    fun editUserAddress(@Field("id") id: Int,
                        @Field("address") address: String,
                        @Field("recipientName") name: String,
                        @Field("recipientPhone") phone: String): Observable<HttpResult<Any>>

    /**
     * 设置默认地址
     */
    @FormUrlEncoded
    @POST("api/setDefault")
    fun setDefault(@Field("id") id: Int): Observable<HttpResult<Any>>

    /**
     *查询订单
     */
    @FormUrlEncoded
    @POST("api/order/queryOrderList")
    fun queryOrderList(@Field("pageNo") pageNo: Int,
                       @Field("state") status: Int?,
                       @Field("size") size: Int): Observable<HttpResult<List<OrderBean>>>

    /**
     *取消、删除订单
     */
    @FormUrlEncoded
    @POST("api/order/delOrder")
    fun delOrder(@Field("orderNo") orderNo: String,
                 @Field("type") status: Int): Observable<HttpResult<Any>>

    /**
     *查询订单详情
     */
    @FormUrlEncoded
    @POST("api/order/queryOrderInfo")
    fun queryOrderInfo(@Field("orderNo") orderNo: String,
                       @Field("type") status: Int): Observable<HttpResult<OrderDetail>>

    /**
     *取消退款、退货
     */
    @FormUrlEncoded
    @POST("api/order/cancelOrderRefund")
    fun cancelOrderRefund(@Field("orderNo") orderNo: String,
                          @Field("type") status: Int): Observable<HttpResult<Any>>

    /**
     *取消售后
     */
    @FormUrlEncoded
    @POST("api/order/cancelOrderAfterSale")
    fun cancelOrderAfterSale(@Field("orderNo") orderNo: String): Observable<HttpResult<Any>>

    /**
     *确认收货
     */
    @FormUrlEncoded
    @POST("api/order/confirmReceipt")
    fun confirmReceipt(@Field("orderNo") orderNo: String): Observable<HttpResult<Any>>

    /**
     *订单评价
     */
    @FormUrlEncoded
    @POST("api/order/orderEvaluation")
    fun orderEvaluation(@Field("orderNo") orderNo: String,
                        @Field("type") type: Int,
                        @Field("score") score: Int,
                        @Field("detail") detail: String?,
                        @Field("evaImage") images: String?): Observable<HttpResult<Any>>

    /**
     *售后
     */
    @FormUrlEncoded
    @POST("api/order/orderAfterSale")
    fun orderAfterSale(@Field("orderNo") orderNo: String,
                       @Field("applyType") type: Int,
                       @Field("reason") reason: String,
                       @Field("applyImage") images: String): Observable<HttpResult<Any>>

    /**
     *查询订单状态
     */
    @FormUrlEncoded
    @POST("api/order/queryOrderDynamic")
    fun queryOrderDynamic(@Field("orderNo") orderNo: String): Observable<HttpResult<ArrayList<OrderProgress>>>

    /**
     *支付订单
     */
    @FormUrlEncoded
    @POST("api/payOrder")
    fun payOrder(@Field("ids") ids: String,
                 @Field("paymentType") payWay: Int,
                 @Field("addressId") addressId: Int?): Observable<HttpResult<ShopPayEntity>>

    /**
     * 公寓布局
     * 租客时传房屋id，业主时随便传个数字就行
     */
    @FormUrlEncoded
    @POST("api/queryHouses")
    fun apartmentLayout(@Field("housesId") housesId: String): Observable<HttpResult<ApartmentLayoutEntity>>

    /**
     * Holds absolute URLs used outside Retrofit; they are not resolved against the base URL.
     * SHARE_NEWS and SHARE_ACTIVITE each contain one %s, to be filled with
     * String.format(SHARE_NEWS, "17"), which turns the tail into news?id=17. SCORE_EXPLAIN ends in
     * the same api/queryPointsRules path that queryPointsRules posts to, but it is a plain link.
     * JISUANQI has no placeholder and is used as-is. As const val, each value is inlined into its
     * callers at compile time, so changing one requires every user to be recompiled.
     */
    companion object {
        /** 分享新闻链接  */
        const val SHARE_NEWS = "http://192.168.0.80:8868/base/news?id=%s"

        /** 分享活动链接  */
        const val SHARE_ACTIVITE = "http://192.168.0.80:8868/base/activity?id=%s"

        /** 积分说明  */
        const val SCORE_EXPLAIN = "http://192.168.0.80:8868/api/queryPointsRules"

        /** 房贷计算器 */
        const val JISUANQI = "http://www.fangdaijisuanqi.net/"
    }
}
