/*
 * Shows a fixed sectioned list in the same layout and RecyclerView id that BuildingFragment uses.
 * Tapping a row passes a fixed string to the host BuildingActivity.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.BuildingSubAdapter
import com.sysarel.ztowner.entity.BuildingSubSection
import com.sysarel.ztowner.ui.activity.BuildingActivity

class BuildingSubFragment : BaseFragment() {

    private val buildingSubAdapter by lazy { BuildingSubAdapter() }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_building_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rvBuildingSub = requireView().findViewById<RecyclerView>(R.id.rv_buildings)
        rvBuildingSub.adapter = buildingSubAdapter
        rvBuildingSub.layoutManager = LinearLayoutManager(rvBuildingSub.context)

        // The position is ignored, so every row passes the same string, and nothing happens if the
        // host is not a BuildingActivity.
        buildingSubAdapter.setOnItemClickListener { adapter, view, position ->
            (activity as? BuildingActivity)?.onBuildingSubPicked("1栋2单元")
        }

        // The range 0..1 is inclusive, so it runs twice, and one header plus two item rows each
        // time gives six rows in total.
        for (i in 0..1) {
            buildingSubAdapter.addData(BuildingSubSection(true, ""))
            buildingSubAdapter.addData(BuildingSubSection(""))
            buildingSubAdapter.addData(BuildingSubSection(""))
        }
    }
}
