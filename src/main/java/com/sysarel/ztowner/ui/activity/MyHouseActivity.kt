/*
 * Lists the user's houses, loaded through HouseViewModel by a pull-to-refresh that also starts
 * automatically on open. The refresh listener calls houses(isPick), and the housesModel observer
 * stops the spinner and replaces the adapter's data. With the "isPick" extra, tapping a house
 * returns it to the caller as "data" with RESULT_OK. Otherwise, tapping a house opens
 * HouseInfoActivity with its housesId.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.MyHouseAdapter
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import kotlinx.android.synthetic.main.activity_my_house.*
import org.jetbrains.anko.startActivity

class MyHouseActivity : BaseActivity() {

    private val houseAdapter by lazy {
        MyHouseAdapter()
    }
    /**
     * Read once on first use in onCreate, so a later intent from onNewIntent does not change the
     * mode.
     */
    private val isPick by lazy {
        intent.getBooleanExtra("isPick", false)
    }
    private val houseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_my_house
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isPick) {
            simpleToolbar.setText(R.string.switch_house)
            simpleToolbar.setNavigationIcon(R.mipmap.close)
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            tv_bind.visibility = View.INVISIBLE
        }
        rv_houses.adapter = houseAdapter
        rv_houses.layoutManager = LinearLayoutManager(this)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        tv_bind.setOnClickListener {
            startActivity<CommunityActivity>()
        }
        houseAdapter.setOnItemClickListener { _, _, position ->
            if (isPick) {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", houseAdapter.data[position]))
                finish()
            } else {
                val house = houseAdapter.data[position]
                startActivity<HouseInfoActivity>("houseId" to house.housesId)
            }
        }
        // Each emission stops the refresh animation and replaces the whole list instead of
        // appending to it.
        houseViewModel.housesModel.observe(this, Observer { result ->
            smartRefreshLayout.finishRefresh()
            houseAdapter.setNewData(result.data)
        })
        // The listener is registered before autoRefresh, so the automatic refresh triggers the
        // first load.
        smartRefreshLayout.setOnRefreshListener { houseViewModel.houses(isPick) }
        smartRefreshLayout.autoRefresh()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later reads of intent see it, although isPick keeps its first
        // value.
        setIntent(intent)
        smartRefreshLayout.autoRefresh()
    }
}
