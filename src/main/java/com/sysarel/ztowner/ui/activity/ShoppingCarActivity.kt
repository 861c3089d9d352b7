/*
 * Shopping cart screen that lists valid goods grouped by shop, and expired goods in a separate
 * list. It lets the user select, remove and check out goods, and clear expired ones. User actions
 * call ShoppingCarViewModel methods, and the results come back through LiveData observers that
 * update the adapters, the totals and the view visibility. Selection changes call refreshMoney,
 * which posts the checked goods as JSON to a price query; its result fills money and score, which
 * are later passed to ConfirmOrderActivity. OwnerApp.isCarChange is set in onCreate so that
 * onResume starts a pull refresh, and it is cleared once the valid-goods result arrives.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.dialog.TipDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.DisableGoodsAdapter
import com.sysarel.ztowner.adapter.ShoppingCarAdapter
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.CarGoods
import com.sysarel.ztowner.entity.ShopCarJsonParam
import com.sysarel.ztowner.entity.ShoppingCarItem
import com.sysarel.ztowner.ui.shop.ConfirmOrderActivity
import com.sysarel.ztowner.ui.viewmodel.ShoppingCarViewModel
import kotlinx.android.synthetic.main.activity_shopping_car.*
import org.jetbrains.anko.startActivity

/**
 * 购物车
 */
class ShoppingCarActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_shopping_car

    private val shoppingCarAdapter by lazy {
        ShoppingCarAdapter()
    }
    private val disableGoodsAdapter by lazy {
        DisableGoodsAdapter()
    }
    private val shoppingCarViewModel by lazy {
        ViewModelProviders.of(this).get(ShoppingCarViewModel::class.java)
    }

    /**
     * In manage mode the pay button and total are swapped for the remove button. hasDisable
     * remembers whether expired goods exist, so the expired section can be restored when leaving
     * manage mode.
     */
    private var isEdit: Boolean = false

    private var hasDisable = false

    /**
     * Hold the strings from the last successful price query. They stay empty until carPriceModel
     * succeeds and are passed unchanged to checkout.
     */
    var money = ""
    var score = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setting this makes the first onResume call autoRefresh.
        OwnerApp.isCarChange = true

        rv_enable.layoutManager = LinearLayoutManager(this)
        rv_enable.adapter = shoppingCarAdapter
        shoppingCarAdapter.callback = object : ShoppingCarAdapter.RefreshCheckCallback {
            override fun onCheck() {
                // After a 300 ms delay, select-all is set from the shop-level check flags. Because
                // it compares the checked count with the list size, an empty list makes the box
                // selected (0 == 0).
                rv_enable.postDelayed({
                    cb_all.isSelected = shoppingCarAdapter.data.filter { it.check }.size == shoppingCarAdapter.data.size
                    refreshMoney()
                }, 300)
            }

            // Quantity changes go straight to the view model; no price refresh is started here.
            override fun onUpdate(id: Int, num: Int) {
                shoppingCarViewModel.updateGoodsNum(id, num)
            }
        }

        rv_disable.layoutManager = LinearLayoutManager(this)
        rv_disable.adapter = disableGoodsAdapter

        simpleToolbar.setNavigationOnClickListener { finish() }

        tv_manage.setOnClickListener {
            isEdit = !isEdit
            tv_manage.text = if (isEdit) "完成" else "管理"
            tv_pay.visibility = if (isEdit) View.INVISIBLE else View.VISIBLE
            tv_remove.visibility = if (isEdit) View.VISIBLE else View.GONE
            tv_money.visibility = if (isEdit) View.GONE else View.VISIBLE
            // The expired section shows only outside manage mode and only when expired goods were
            // loaded.
            cl_disable.visibility = if (!isEdit && hasDisable) View.VISIBLE else View.GONE
        }
        cb_all.setOnClickListener {
            // The new state is written to every goods item's checked flag in every shop, and the
            // list is redrawn.
            cb_all.isSelected = !cb_all.isSelected
            shoppingCarAdapter.data.forEach { item ->
                item.list.forEach {
                    it.checked = cb_all.isSelected
                    shoppingCarAdapter.notifyDataSetChanged()
                }
            }

            refreshMoney()
        }
        tv_clear.setOnClickListener {
            val alertDialog = AlertDialog.newInstance(
                "温馨提示",
                "是否确认清空失效商品？",
                "再想想",
                "确认"
            )
            alertDialog.setCallback {
                if (it == 1) {
                    showLoading()
                    shoppingCarViewModel.emptyFailureShoppingCar()
                }
            }
            alertDialog.showDialog(this.supportFragmentManager)
        }
        tv_remove.setOnClickListener {
            // Remove sends the checked goods' goodsId values joined by commas, for example
            // "12,15". Pay sends id instead. An empty string means nothing is checked.
            var ids = shoppingCarAdapter.data.flatMap { it.list.filter { item -> item.checked } }
                .joinToString(",") { item -> item.goodsId }
            if (ids.isEmpty()) {
                Toast.makeText(this, "请选择要移除的商品", Toast.LENGTH_SHORT).show()
            } else {
                showLoading()
                shoppingCarViewModel.delShoppingCar(ids)
            }
        }

        tv_pay.setOnClickListener {
            var ids = shoppingCarAdapter.data.flatMap { it.list.filter { item -> item.checked } }
                .joinToString(",") { it.id.toString() }
            if (ids.isEmpty()) {
                Toast.makeText(this, "请选择要结算的商品", Toast.LENGTH_SHORT).show()
            } else {
                showLoading()
                // The result of this check arrives in scoreEnableModel.
                shoppingCarViewModel.integralContrast(ids)
            }
        }

        // After a delete, only valid goods (state 1) are reloaded, and the total text and
        // select-all are reset. The money and score fields keep their old values.
        shoppingCarViewModel.delModel.observe(this, Observer {
            dismissLoading()
            shoppingCarViewModel.queryShoppingCar(1)
            tv_money.text = "合计：0.0元\n积分：0积分"
            cb_all.isSelected = false
        })

        // Clearing expired goods hides the section without querying again.
        shoppingCarViewModel.clearModel.observe(this, Observer {
            dismissLoading()
            cl_disable.visibility = View.GONE
            hasDisable = false
        })
        shoppingCarViewModel.scoreEnableModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Regroups the checked goods per shop, taking each shop name from the group's
                // first goods. For example, checked goods from shops A, A and B give two
                // ShoppingCarItems.
                val checkedGoods =
                    shoppingCarAdapter.data.flatMap { item -> item.list.filter { i -> i.checked } }

                val shopItems = arrayListOf<ShoppingCarItem>()

                val goodsByShop = checkedGoods.groupBy { goods -> goods.shopId }
                if (goodsByShop.isNotEmpty()) {
                    for ((key, value) in goodsByShop) {
                        val item = ShoppingCarItem(key, value[0].shopName, value)
                        shopItems.add(item)
                    }
                }
                //跳转
                startActivity<ConfirmOrderActivity>("list" to shopItems, "money" to money, "score" to score)
            } else {
                // Falls back to a default message when msg is null.
                TipDialog.newInstance(it.msg ?: "结算失败", "我知道了")
                    .showDialog(this.supportFragmentManager, "tipDialog")
            }
        })
        shoppingCarViewModel.enableGoodsModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            OwnerApp.isCarChange = false
            if (it.status == Constants.RESPONSE_OK) {
                val shopItems = arrayListOf<ShoppingCarItem>()

                // groupBy keeps shops in first-seen order. Null data yields an empty list, so the
                // adapter is emptied.
                val goodsByShop = it.data?.groupBy { goods -> goods.shopId }
                if (!goodsByShop.isNullOrEmpty()) {
                    for ((key, value) in goodsByShop) {
                        val item = ShoppingCarItem(key, value[0].shopName, value, null)
                        shopItems.add(item)
                    }
                }
                shoppingCarAdapter.setNewData(shopItems)
                tv_money.text = "合计：0.0元\n积分：0积分"
                cb_all.isSelected = false
            }
        })
        shoppingCarViewModel.disableGoodsModel.observe(this, Observer {
            smartRefreshLayout.finishRefresh()
            // The expired section is shown only on success with non-empty data; otherwise it is
            // hidden and hasDisable is reset.
            if (it.status == Constants.RESPONSE_OK && !it.data.isNullOrEmpty()) {
                hasDisable = true
                cl_disable.visibility = View.VISIBLE
                disableGoodsAdapter.setNewData(it.data)
            } else {
                hasDisable = false
                cl_disable.visibility = View.GONE
            }
        })
        shoppingCarViewModel.carPriceModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // A missing price or integral falls back to "0". A failed response leaves the
                // previous total on screen.
                money = it.data?.price ?: "0"
                score = it.data?.integral ?: "0"
                tv_money.text = String.format("合计：%s元\n积分：%s积分", money, score)
            }
        })
        // A refresh queries both state 1 (valid) and state 2 (expired). Each result's observer
        // calls finishRefresh.
        smartRefreshLayout.setOnRefreshListener {
            shoppingCarViewModel.queryShoppingCar(state = 1)
            shoppingCarViewModel.queryShoppingCar(state = 2)
        }
    }

    /**
     * Builds one ShopCarJsonParam per shop, even when none of its goods are checked. A null or
     * empty shop id is sent as 0. Each checked goods item becomes CarGoods(goodsId, number); toInt
     * throws on non-numeric strings.
     */
    private fun refreshMoney() {
        val param = arrayListOf<ShopCarJsonParam>()
        shoppingCarAdapter.data.forEach { item ->
            val checkedGoods = arrayListOf<CarGoods>()
            item.list.filter { it.checked }.forEach {
                checkedGoods.add(CarGoods(it.goodsId.toInt(), it.number.toInt()))
            }
            param.add(ShopCarJsonParam(if (item.id.isNullOrEmpty()) 0 else item.id!!.toInt(), true, 0, checkedGoods))
        }
        shoppingCarViewModel.queryShoppingCarPrice(Gson().toJson(param))
    }

    override fun onResume() {
        super.onResume()
        // Reloads only while the flag is set: on the first show, or until a valid-goods result
        // clears it.
        if (OwnerApp.isCarChange)
            smartRefreshLayout.autoRefresh()
    }
}
