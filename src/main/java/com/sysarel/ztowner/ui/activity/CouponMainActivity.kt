/*
 * Shows a grid of category types above a two-column grid of merchant coupons that can be searched,
 * sorted and filtered. The search text, the sort choice and the tapped type are kept in fields,
 * and each change calls autoRefresh. The refresh listener then resets page and queries the view
 * model with these fields and the stored lonLat string. Load-more queries the next page, and the
 * couponListModel observer replaces or appends the list by page and ends the matching refresh
 * state. Tapping a coupon opens its detail screen with its id.
 */
package com.sysarel.ztowner.ui.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.CouponCouponAdapter
import com.sysarel.ztowner.adapter.CouponTypeAdapter
import com.sysarel.ztowner.ui.shop.CouponDetailActivity
import com.sysarel.ztowner.ui.viewmodel.CouponViewModel
import kotlinx.android.synthetic.main.activity_coupon_main.*
import org.jetbrains.anko.startActivity

class CouponMainActivity:BaseActivity() {
    private val typeAdapter:CouponTypeAdapter by lazy { CouponTypeAdapter() }
    private val couponAdapter: CouponCouponAdapter by lazy { CouponCouponAdapter() }
    private val couponViewModel by lazy { ViewModelProviders.of(this).get(CouponViewModel::class.java) }
    /**
     * The page last requested; the observer reads it to decide whether a response replaces the
     * list or is appended.
     */
    var page = 1
    /**
     * 1 when the price button is checked and 2 otherwise, so it starts as price ordering.
     */
    var sort = 1
    /**
     * Null until a type is tapped, and never set back to null here, so a chosen type stays in
     * every later query.
     */
    var typeId:Int? = null
    var name:String? = null
    override fun getLayoutResId(): Int= R.layout.activity_coupon_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //类型
        rv_type.adapter = typeAdapter
        rv_type.layoutManager = GridLayoutManager(this,4)
        //列表
        rv_goods.adapter = couponAdapter
        rv_goods.layoutManager = GridLayoutManager(this,2)

        //返回
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        //分享
        iv_share.setOnClickListener {

        }
        //搜索
        edt_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Blank search text becomes null, so the query carries no name filter.
                name = if (edt_search.text.toString().isEmpty())
                    null
                else
                    edt_search.text.toString()
                smartRefreshLayout.autoRefresh()
                hideKeyboard(edt_search.windowToken)
            }
            // Returning true consumes every editor action, not only search.
            return@setOnEditorActionListener true
        }
        //筛选
        rg_filter.setOnCheckedChangeListener { _, checkedId ->
            sort = if (checkedId == R.id.rb_price){
                rb_price.typeface = Typeface.DEFAULT_BOLD
                rb_distance.typeface = Typeface.DEFAULT
                1
            }else{
                rb_price.typeface = Typeface.DEFAULT
                rb_distance.typeface = Typeface.DEFAULT_BOLD
                2
            }
            smartRefreshLayout.autoRefresh()
        }
        typeAdapter.setOnItemClickListener { adapter, view, position ->
            typeId = typeAdapter.data[position].id.toInt()
            smartRefreshLayout.autoRefresh()
        }
        couponAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<CouponDetailActivity>("id" to couponAdapter.data[position].id)
        }

        // Fills the type grid from the queryShopClass result without checking its status.
        couponViewModel.filterListModel.observe(this, Observer {
            typeAdapter.setNewData(it.data)
        })
        couponViewModel.couponListModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK){
                if (page == 1){
                    couponAdapter.setNewData(it.data)
                    // A first page with fewer than Constants.PAGE_SIZE items holds everything, so
                    // load-more is switched off; a full page leaves it on.
                    if ((it.data?.size?:0) < Constants.PAGE_SIZE)
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    else
                        smartRefreshLayout.finishRefresh()
                }else{
                    if ((it.data?.size?:0) < Constants.PAGE_SIZE)
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    else
                        smartRefreshLayout.finishLoadMore()
                    // A successful later-page response with null data adds nothing, as page 1
                    // tolerates null.
                    couponAdapter.addData(it.data ?: arrayListOf())
                }
            }else{
                // A failed first page keeps the old items on screen and only marks the refresh as
                // failed.
                if (page == 1){
                    smartRefreshLayout.finishRefresh(false)
                }else{
                    smartRefreshLayout.finishLoadMore(false)
                    // roll back the page that failed to load
                    page -= 1
                }
            }
        })
        //刷新
        smartRefreshLayout.setOnRefreshListener {
            // Set back to 1 before querying so the observer treats the answer as a fresh list.
            page = 1
            couponViewModel.queryMerchantCoupon(getString("lonLat",""),page,sort,name,typeId)
        }
        //加载更多
        smartRefreshLayout.setOnLoadMoreListener {
            // Raised before the request so it asks for the next page.
            page += 1
            couponViewModel.queryMerchantCoupon(getString("lonLat",""),page,sort,name,typeId)
        }
        // Listeners and observers are registered above, so this first refresh is both sent and
        // handled.
        smartRefreshLayout.autoRefresh()
        couponViewModel.queryShopClass()
    }
}
