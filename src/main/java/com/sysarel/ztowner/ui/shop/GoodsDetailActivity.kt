/*
 * Shows one product's detail page for the goods id passed in the launching intent, and lets the
 * user add it to the cart, contact the seller or buy it at once. onCreate registers observers on
 * two view models, then shows a loading state and requests the goods info and the user's
 * addresses. The goods response stores goodsData and starts the follow-up requests for coupons,
 * group-buy items and the first comment page. The click handlers read goodsData and the cached
 * phone numbers, so most of them depend on that first response having arrived. A buy tap asks for
 * a price, and the price observer then opens order confirmation.
 */
package com.sysarel.ztowner.ui.shop

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.GoodsBannerAdapter
import com.sysarel.ztowner.adapter.GoodsImgAdapter
import com.sysarel.ztowner.dialog.ServiceDialog
import com.sysarel.ztowner.entity.CarGoods
import com.sysarel.ztowner.entity.GoodsBean
import com.sysarel.ztowner.entity.GoodsDetailBean
import com.sysarel.ztowner.entity.ShopCarJsonParam
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.ui.activity.ShoppingCarActivity
import com.sysarel.ztowner.ui.viewmodel.GoodsInfoViewModel
import com.sysarel.ztowner.ui.viewmodel.ShopInfoViewModel
import com.sysarel.ztowner.widget.RectangleIndicator
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class GoodsDetailActivity : BaseActivity() {

    /**
     * Lazily created so the provider is only asked after the activity exists; being internal, it
     * can be reached from outside this class within the module.
     */
    internal val goodsInfoViewModel by lazy {
        ViewModelProviders.of(this).get(GoodsInfoViewModel::class.java)
    }

    private val shopInfoViewModel by lazy {
        ViewModelProviders.of(this).get(ShopInfoViewModel::class.java)
    }

    /**
     * Read once from the "id" intent extra; a missing extra gives 0, and that 0 is still sent in
     * every query.
     */
    internal val goodsId: Int by lazy { intent.getIntExtra("id", 0) }

    /**
     * The banner adapter holds this same list, so the goods observer refills it in place instead
     * of replacing it.
     */
    internal val bannerImg = arrayListOf<String>()

    internal val bannerAdapter by lazy {
        GoodsBannerAdapter(bannerImg, this)
    }

    private val imgAdapter = GoodsImgAdapter()

    /**
     * Stays null until the goods request succeeds; click handlers read it with safe calls and fall
     * back to 0 or empty strings.
     */
    var goodsData: GoodsDetailBean? = null

    override fun getLayoutResId(): Int = R.layout.activity_goods_detail

    /**
     * Cache of the service numbers; while both are empty, the service button sends a new query
     * instead of opening the dialog.
     */
    private var shopPhone = ""
    private var platformPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Expanded shows the white back and share icons and hides the toolbar title; collapsed
        // switches to the dark icons and shows the title.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                if (state != null) {
                    when (state) {
                        State.EXPANDED -> {
                            simpleToolbar.setNavigationIcon(R.mipmap.back_white)
                            iv_share.setImageResource(R.mipmap.share_white)
                            tv_title_goods.visibility = View.GONE
                        }
                        State.COLLAPSED -> {
                            simpleToolbar.setNavigationIcon(R.mipmap.back)
                            iv_share.setImageResource(R.mipmap.share)
                            tv_title_goods.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })
        // Banner, web view and clicks are set up before any observer can fire, so the goods
        // response finds the adapter and WebView ready.
        initBanner()
        initWebView()
        initClick()
        // Only the first coupon's name is shown; the arrow opens the full coupon list for the shop
        // taken from goodsData.
        goodsInfoViewModel.couponModel.observe(this, Observer {

            if (it.status == Constants.RESPONSE_OK) {
                if (it.data?.isNotEmpty() == true) {
                    gp_coupon.visibility = View.VISIBLE
                    tv_coupon_name.text = it.data!!.first().couponName
                    iv_more_coupon.setOnClickListener {
                        startActivity<ShopCouponActivity>("id" to goodsData?.shopId)
                    }
                }
            }
        })

        goodsInfoViewModel.addressModel.observe(this, Observer {

            if (it.status == Constants.RESPONSE_OK) {
                if (it.data?.isNotEmpty() == true) {
                    // The address marked isDefault == 1 is preferred, else the first in the list,
                    // e.g. flags [0, 1] show the second address and [0, 0] show the first.
                    val address = it.data?.filter { it.isDefault == 1 }?.firstOrNull()
                    if (address != null) {
                        tv_address.text = address.address
                    } else {
                        tv_address.text = it.data!![0].address
                    }
                }
            }
        })

        // For each goods item in the response, a row is inflated and appended to ll_group;
        // existing rows are never removed.
        goodsInfoViewModel.groupModel.observe(this, Observer {

            if (it.status == Constants.RESPONSE_OK) {
                if (it.data?.isNotEmpty() == true) {
                    gp_group.visibility = View.VISIBLE
                    //这里需要赋值拼团
                    for (goods: GoodsBean in it.data!!) {
                        // Passing null as parent means the row's root layout params are not
                        // applied from the XML.
                        val view = layoutInflater.inflate(R.layout.item_group_goods, null)
                        view.findViewById<TextView>(R.id.tv_name).text = goods.name
                        view.findViewById<TextView>(R.id.tv_price).text =
                            String.format("¥%s", goods.oldPrice)
                        GlideHelper.loadRoundImage(
                            goods.goodsImg,
                            4f,
                            view.findViewById(R.id.iv_goods),
                            R.mipmap.default_img
                        )
                        ll_group.addView(view)
                        // Tapping a group item opens a new detail screen for that item's id on top
                        // of this one.
                        view.setOnClickListener {
                            startActivity<GoodsDetailActivity>("id" to goods.id)
                        }
                    }
                }
            }
        })

        // Only the first evaluation is shown as a preview; the photo grid is filled only when it
        // has at least one image.
        goodsInfoViewModel.evaluationModel.observe(this, Observer {

            if (it.status == Constants.RESPONSE_OK) {
                if (it.data?.isNotEmpty() == true) {
                    //显示有评价
                    val bean = it.data!![0]
                    // split gives one blank entry for an empty imgs string, so blanks are dropped.
                    val list = bean.imgs.split(",").filter { it.isNotBlank() }
                    if (list.isNotEmpty()) {
                        imgAdapter.setNewData(list)
                        rv_photo.layoutManager = GridLayoutManager(this, 3)
                        rv_photo.adapter = imgAdapter
                    }
                    GlideHelper.loadAvatar(bean.headImg, iv_avatar, R.mipmap.default_avatar)
                    tv_nick.text = bean.nickname
                    rating.setStar(bean.score)
                    tv_content.text = bean.content
                }
            }
        })
        // Main goods response; on failure only a toast is shown and the follow-up requests are
        // never sent.
        goodsInfoViewModel.goodsModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                val bean = it.data
                if (bean != null) {
                    // Stored first so the coupon, service, cart and buy handlers can read the shop
                    // id and prices.
                    goodsData = bean
                    //查询优惠券
                    goodsInfoViewModel.queryShopCoupon(bean.shopId)
                    bannerImg.clear()
                    // A null imageList yields an empty banner; blank parts of the split are kept,
                    // unlike in the evaluation photos.
                    bannerImg.addAll(bean.imageList?.split(",")?.toList() ?: emptyList())
                    bannerAdapter.notifyDataSetChanged()
                    tv_name.text = bean.goodsName
                    tv_description.text = bean.description
                    // Points pricing shrinks the two-character unit suffix, e.g. integral 500
                    // gives "500积分" with indices 3 to 5 set to 14dp. Otherwise only the leading
                    // "¥" (index 0 to 1) is set to 12dp.
                    if (bean.priceType == "1") {
                        val price = "${bean.integral}积分"
                        val priceStr = SpannableString(price)
                        priceStr.setSpan(
                            AbsoluteSizeSpan(dip(14)),
                            price.length - 2,
                            price.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_price.text = priceStr
                    } else {
                        val price = "¥${bean.price}"
                        val priceStr = SpannableString(price)
                        priceStr.setSpan(
                            AbsoluteSizeSpan(dip(12)),
                            0,
                            1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        tv_price.text = priceStr
                    }
                    // OR-ing the flag keeps the view's existing paint flags while adding the
                    // strike-through for the old price.
                    tv_origin.paintFlags = tv_origin.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    tv_origin.text = String.format("¥%s", bean.oldPrice)
                    tv_shop_name.text = bean.shopName
                    tv_to_shop.setOnClickListener { _ ->
                        startActivity<ShopInfoActivity>("id" to bean.shopId)
                    }
                    tv_sku.text = bean.specValue
                    //拼团查询
                    if (bean.isGroup == "1") {
                        // Group items are queried only when isGroup is the string "1"; the result
                        // fills ll_group through groupModel.
                        goodsInfoViewModel.queryGroupGoods(goodsId)
                    }
                    tv_evaluation_count.text = bean.evaluateNumber.toString()
                    //评论
                    if (bean.evaluateNumber > 0) {
                        layout_evaluation.visibility = View.VISIBLE
                        tv_no_evaluation.visibility = View.GONE
                        goodsInfoViewModel.queryComment(goodsId, bean.shopId, 1)
                    }


                    // Wraps the HTML fragment with a device-width viewport and CSS that caps
                    // images and the body at 100% width, so wide detail images scale down.
                    val sHead =
                        "<html><head><meta name=\"viewport\" content=" +
                                "\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, " +
                                "user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>"
                    // A null base URL means relative links in detailH5 have no base to resolve
                    // against.
                    webView.loadDataWithBaseURL(null, sHead + bean.detailH5, "text/html", "utf-8", null);


                }
            } else {
                Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show()
            }
        })

        // Result of the add-to-cart tap; the server message is preferred over the generic failure
        // text.
        shopInfoViewModel.joinModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                Toast.makeText(this, "加入购物车成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, it.msg ?: "添加失败", Toast.LENGTH_SHORT).show()
            }
        })

        goodsInfoViewModel.serviceModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Missing numbers become empty strings; if both stay empty, the next service tap
                // queries again.
                shopPhone = it.data?.shop ?: ""
                platformPhone = it.data?.sys ?: ""
                ServiceDialog.newInstance(shopPhone, platformPhone).showDialog(supportFragmentManager)
            } else {
                Toast.makeText(this, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
            }
        })

        // Reached after a buy tap. It builds a one-shop, one-item order with quantity "1" and
        // passes it to order confirmation.
        goodsInfoViewModel.priceModel.observe(this, Observer {
            dismissLoading()
            // show() returns Unit, so this returns from the observer right after the toast.
            if (it.status != Constants.RESPONSE_OK) return@Observer Toast.makeText(this, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
            // If the response carries no data, the price and score fall back to "0".
            val price = it.data?.price ?: "0"
            val score = it.data?.integral ?: "0"
            val list = arrayListOf<ShoppingCarItem>()
            // Item fields come from goodsData; if it is still null, each text field falls back to
            // an empty string.
            list.add(
                ShoppingCarItem(
                    goodsData?.shopId.toString(),
                    goodsData?.shopName ?: "",
                    listOf(
                        GoodsBean(
                            goodsId = goodsId.toString(),
                            freightMoney = goodsData?.freightMoney ?: "",
                            goodsImg = goodsData?.goodsImg ?: "",
                            name = goodsData?.goodsName ?: "",
                            integral = goodsData?.integral ?: "",
                            number = "1",
                            price = goodsData?.price ?: "",
                            priceType = goodsData?.priceType ?: ""
                        )
                    )
                )
            )
            // The server-computed price and score are passed on separately from the per-item
            // values in the list.
            startActivity<ConfirmOrderActivity>("list" to list, "money" to price, "score" to score)
        })
        showLoading()
        goodsInfoViewModel.queryGoodsInfo(goodsId)
        goodsInfoViewModel.queryUserAddress()
    }

    private fun initClick() {
        simpleToolbar.setNavigationOnClickListener { finish() }
        iv_share.setOnClickListener {
            Toast.makeText(this, "李明说还没分享链接", Toast.LENGTH_SHORT).show()
        }
        iv_more_address.setOnClickListener {
            startActivity<ChooseAddressActivity>()
        }
        tv_all_evaluation.setOnClickListener {
            startActivity<GoodsEvaluationActivity>(
                "goodsId" to goodsId,
                "shopId" to goodsData?.shopId
            )
        }
        // Always adds quantity 1; the reply and the loading dismissal arrive through joinModel.
        tv_add_car.setOnClickListener {
            showLoading()
            shopInfoViewModel.joinShoppingCar(goodsId, 1)
        }
        tv_car.setOnClickListener {
            startActivity<ShoppingCarActivity>()
        }

        // The first tap fetches the numbers and serviceModel opens the dialog; later taps reuse
        // the cached numbers.
        tv_service.setOnClickListener {
            if (shopPhone.isEmpty() && platformPhone.isEmpty()) {
                showLoading()
                // Uses shop id 0 if goods details have not loaded.
                goodsInfoViewModel.queryPhone(shopId = goodsData?.shopId ?: 0)
            } else {
                ServiceDialog.newInstance(shopPhone, platformPhone)
                    .showDialog(supportFragmentManager)
            }
        }

        // Sends a Gson JSON array holding one shop entry with a single CarGoods of quantity 1;
        // priceModel handles the reply.
        tv_buy.setOnClickListener {
            showLoading()
            val param = arrayListOf<ShopCarJsonParam>()
            val list = arrayListOf<CarGoods>()
            list.add(CarGoods(goodsId, 1))
            param.add(ShopCarJsonParam(goodsData?.shopId ?: 0, true, 0, list))
            val json = Gson().toJson(param)
            goodsInfoViewModel.queryShoppingCarPrice(json)
        }
    }

    /**
     * The cast is needed because setAdapter wants the adapter's exact generic type; bannerAdapter
     * is created here on first access.
     */
    private fun initBanner() {
        (banner as com.youth.banner.Banner<String, GoodsBannerAdapter>).setAdapter(bannerAdapter)
        banner.isAutoLoop(true)
        banner.setIndicator(object : RectangleIndicator(this) {

        })
    }

    /**
     * Enables JavaScript and DOM storage so scripted H5 detail content can run.
     */
    private fun initWebView() {
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.domStorageEnabled = true//设置适应Html5
        webView.webChromeClient = object : WebChromeClient() {

        }
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to an external browser.
        webView.webViewClient = object : WebViewClient() {

        }
    }

}
