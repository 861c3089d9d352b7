/*
 * Shows one coupon's detail page. On create it links the collapsing app bar to the toolbar icon
 * and title colours, sets up the image banner, web view and clicks, then shows loading and queries
 * the view model by coupon id. The observed result fills the banner, name, prices and an HTML
 * body. It also stores the coupon that the buy button passes to CouponPayActivity.
 */
package com.sysarel.ztowner.ui.shop

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.GoodsBannerAdapter
import com.sysarel.ztowner.entity.CouponDetail
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.ui.viewmodel.CouponViewModel
import com.sysarel.ztowner.widget.RectangleIndicator
import kotlinx.android.synthetic.main.activity_coupon_detail.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.toast

class CouponDetailActivity : BaseActivity() {

    private val couponViewModel by lazy {
        ViewModelProviders.of(this).get(CouponViewModel::class.java)
    }
    /**
     * Read once from the "id" extra; a missing extra yields 0, and that 0 is still sent to the
     * query.
     */
    private val couponId by lazy { intent.getIntExtra("id", 0) }
    private var coupon: CouponDetail? = null


    override fun getLayoutResId() = R.layout.activity_coupon_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only EXPANDED and COLLAPSED change the look, so states in between keep whichever icons
        // and colour were set last.
        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                when (state) {
                    State.EXPANDED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back_white)
                        iv_share.setImageResource(R.mipmap.share_white)
                        tv_title_goods.textColorResource = R.color.colorWhite
                    }
                    State.COLLAPSED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back)
                        iv_share.setImageResource(R.mipmap.share)
                        tv_title_goods.textColorResource = R.color.colorBlack80
                    }
                }
            }
        })
        initBanner()
        initWebView()
        initClick()
        couponViewModel.couponModel.observe(this, Observer<HttpResult<CouponDetail>> {
            // Loading is dismissed for every result, whether the request succeeded or not.
            dismissLoading()

            if (it.status == Constants.RESPONSE_OK) {
                // An OK status with null data updates nothing and shows no toast.
                it.data?.apply {
                    coupon = this
                    bannerImg.clear()
                    // imageList is comma separated, so "a.jpg,b.jpg" becomes two banner pages; a
                    // null list leaves the banner empty.
                    bannerImg.addAll(it.data?.imageList?.split(",")?.toList() ?: listOf())
                    bannerAdapter.notifyDataSetChanged()
                    tv_name.text = name
                    tv_description.text = description
                    val price = SpannableString(String.format("¥%s", this.price))
                    // The span covers only index 0, the "¥" sign, shrinking it to 12dp while the
                    // digits keep the view's size. For example, 9.9 shows "¥9.9" with a small
                    // sign. Both price views share this one spannable.
                    price.setSpan(AbsoluteSizeSpan(dip(12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_price.text = price
                    tv_total_money.text = price
                    // Or-ing the flag adds strike-through while keeping the view's other paint
                    // flags.
                    tv_origin.paintFlags = tv_origin.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    tv_origin.text = String.format("¥%s", this.oldPrice)
                    // This header makes images and the body fit the screen width, and detailH5 is
                    // appended straight after the opening body tag.
                    val htmlStr = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" /><style>img{max-width:100% !important;height:auto !important;}</style><style>body{max-width:100% !important;}</style></head><body>"
                    webView.loadDataWithBaseURL(null, htmlStr + this.detailH5, "text/html", "utf-8", null)
                }
            } else toast("获取失败")
        });

        showLoading()
        couponViewModel.queryMerchantCouponInfo(couponId)

    }

    private fun initClick() {
        simpleToolbar.setNavigationOnClickListener { finish() }
        iv_share.setOnClickListener { }
        tv_buy.setOnClickListener {
            // coupon is set only after a successful load, so taps before then do nothing.
            coupon?.let { startActivity<CouponPayActivity>("coupon" to it) }
        }
    }


    /**
     * The adapter holds this same list, which the observer clears and refills in place before
     * calling notifyDataSetChanged.
     */
    private val bannerImg = arrayListOf<String>()
    private val bannerAdapter by lazy { GoodsBannerAdapter(bannerImg, this) }
    /**
     * Banner is cast to its generic type so that setAdapter accepts GoodsBannerAdapter.
     */
    private fun initBanner() {
        (banner as com.youth.banner.Banner<String, GoodsBannerAdapter>).setAdapter(bannerAdapter)
        banner.isAutoLoop(true)
        banner.setIndicator(object : RectangleIndicator(this) {})
    }


    private fun initWebView() {
        webView.apply {
            settings.apply {
                // JavaScript and DOM storage are enabled so that scripts inside the loaded detail
                // HTML can run.
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                defaultTextEncodingName = "utf-8"
                domStorageEnabled = true


            }
            webChromeClient = object : WebChromeClient() {
            }
            webViewClient = object : WebViewClient() {
            }

        }
    }

}
