/*
 * Shows one shop's page: a header with the shop's details, a category list, the goods in the
 * selected category, a coupon badge and add-to-cart actions. onCreate attaches the two lists to
 * their adapters and subscribes to five LiveData streams of ShopInfoViewModel. It then fires three
 * queries keyed by the shop id from the launching intent. The category result triggers the first
 * goods query, and each showLoading before a goods or cart request is closed by dismissLoading in
 * the matching observer.
 */
package com.sysarel.ztowner.ui.shop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.CategoryAdapter
import com.sysarel.ztowner.adapter.ShopGoodsAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.helper.AppBarStateChangeListener
import com.sysarel.ztowner.ui.activity.ShoppingCarActivity
import com.sysarel.ztowner.ui.viewmodel.ShopInfoViewModel

import kotlinx.android.synthetic.main.activity_shop_info.*
import org.jetbrains.anko.startActivity

class ShopInfoActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_shop_info

    private val shopInfoViewModel: ShopInfoViewModel by lazy {
        ViewModelProviders.of(this).get(ShopInfoViewModel::class.java)
    }

    private val shopId by lazy {
        // Read once on first use. If the intent carries no "id" extra, every query below runs with
        // 0.
        intent.getIntExtra("id", 0)
    }

    /**
     * Both adapters are built with the activity, before its views exist, and are attached to the
     * RecyclerViews in onCreate.
     */
    private val categoryAdapter = CategoryAdapter()
    private val goodsAdapter = ShopGoodsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rv_type.layoutManager = LinearLayoutManager(this)
        rv_goods.layoutManager = LinearLayoutManager(this)
        rv_type.adapter = categoryAdapter
        rv_goods.adapter = goodsAdapter
        // Tapping a category reloads the goods list for that category id; the spinner shown here
        // is hidden by the goodsModel observer.
        categoryAdapter.setOnItemClickListener { adapter, view, position ->
            showLoading()
            shopInfoViewModel.queryGoodsByClassify(
                shopId, categoryAdapter.data[position].id
            )
        }

        goodsAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<GoodsDetailActivity>("id" to goodsAdapter.data[position].id)
        }

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // The when has no else branch, so any other state, null included, leaves the icons
                // and title as they are.
                when (state) {
                    State.EXPANDED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back_white)
                        iv_share.setImageResource(R.mipmap.share_white)
                        tv_title_shop.visibility = View.GONE

                    }
                    State.COLLAPSED -> {
                        simpleToolbar.setNavigationIcon(R.mipmap.back)
                        iv_share.setImageResource(R.mipmap.share)
                        tv_title_shop.visibility = View.VISIBLE

                    }
                }
            }
        })

        shopInfoViewModel.shopModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.apply {
                    // All header fields come from the same data object, so the header only fills
                    // once a RESPONSE_OK result with non-null data arrives.
                    GlideHelper.loadRoundImage(shopImage, 0f, iv_shop, R.mipmap.default_img)
                    rating.setStar(score.toInt())
                    tv_name.text = name
                    tv_title_shop.text = name
                    tv_distance.text = "${distance}m"
                    tv_data.text = "人均¥$averagePrice | 月售$sales"
                    tv_address.text = address
                    // Each tag inflates its own item_shop_tag view, and that view is appended to
                    // ll_tag.
                    for (tag in tags) {
                        val view = layoutInflater.inflate(R.layout.item_shop_tag, null)
                        view.findViewById<TextView>(R.id.tv_tag).text = tag
                        ll_tag.addView(view)
                    }
                    tv_shop_info.text = String.format("营业时间：%s\n联系电话：%s\n配送时间：%d小时",
                        operationBeginTime,
                        linkPhone,
                        deliveryTime)

                    // ACTION_DIAL only opens the dialer with the shop's number filled in; the user
                    // still has to place the call.
                    view_call_phone.setOnClickListener {
                        val tel =
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:$linkPhone"))
                        startActivity(tel)
                    }
                }

            } else {
                // Any status other than RESPONSE_OK shows the failure toast, and the header is
                // left as it was.
                Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show()
            }
        })
        shopInfoViewModel.goodsModel.observe(this, Observer {
            dismissLoading()
            // setNewData replaces the whole goods list with the result for the most recently
            // answered category query.
            goodsAdapter.setNewData(it.data)
        })
        shopInfoViewModel.categoryModel.observe(this, Observer {
            categoryAdapter.setNewData(it.data)
            // With a null or empty category list, no goods query is sent and the goods list stays
            // empty.
            if (!it.data.isNullOrEmpty()) {
                showLoading()
                // Loads the first category's goods by default, mirroring a tap on position 0.
                shopInfoViewModel.queryGoodsByClassify(shopId, it.data!![0].id)
            }
        })
        shopInfoViewModel.couponModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK && !it.data.isNullOrEmpty()) {
                // The coupon icon is visible only when the request succeeded and returned at least
                // one coupon.
                iv_coupon.visibility = View.VISIBLE
            } else {
                iv_coupon.visibility = View.GONE
            }
        })
        shopInfoViewModel.joinModel.observe(this, Observer {
            dismissLoading()
            // Sets the app-wide cart-changed flag on every join result, without checking its
            // status.
            OwnerApp.isCarChange = true
        })
        // The location is read under the "lonLat" key, with an empty string if nothing is stored.
        shopInfoViewModel.queryShopInfo(getString("lonLat", ""), shopId)
        shopInfoViewModel.queryShopGoodsClassify(shopId)
        shopInfoViewModel.queryShopCoupon(shopId)

        goodsAdapter.setOnItemChildClickListener { adapter, view, position ->
            showLoading()
            // A click on a child view of a goods item adds one unit of that item to the cart.
            shopInfoViewModel.joinShoppingCar(goodsAdapter.data[position].id, 1)
        }

        iv_coupon.setOnClickListener {
            startActivity<ShopCouponActivity>("id" to shopId)
        }

        // The cart is opened with the "shopId" key, while the coupon screen receives the same id
        // under "id".
        iv_shop_car.setOnClickListener {
            startActivity<ShoppingCarActivity>("shopId" to shopId)
        }

        tv_pay.setOnClickListener {
            startActivity<ShoppingCarActivity>("shopId" to shopId)
        }

    }
}
