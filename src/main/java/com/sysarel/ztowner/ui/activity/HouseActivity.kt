package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.HouseAdapter

import kotlinx.android.synthetic.main.activity_house.*

import org.jetbrains.anko.startActivity

class HouseActivity : BaseActivity() {
    internal val houseAdapter: HouseAdapter by lazy {
        HouseAdapter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_house
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_houses.adapter = houseAdapter
        rv_houses.layoutManager = LinearLayoutManager(rv_houses.context)

        houseAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                // A row is already chosen: its start is on the way, so a later tap starts nothing.
                if (houseAdapter.currentClickPos != -1) return
                // Marks the tapped row and redraws all rows so the adapter can show it as
                // selected.
                houseAdapter.currentClickPos = pos
                houseAdapter.notifyDataSetChanged()
                // short delay so the selection state is visible before leaving
                view.postDelayed({
                    // Runs after 200 ms; taps within that window are ignored above.
                    startActivity<HouseBindActivity>()
                    finish()
                }, 200)
            }

        })
        (0 until 5).forEach { _ -> houseAdapter.addData("") }
    }
}
