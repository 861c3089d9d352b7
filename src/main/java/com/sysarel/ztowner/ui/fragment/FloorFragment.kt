/*
 * Fills a list with floor entries that each hold room entries, and reports taps on room rows to
 * the hosting BuildingActivity. The data is built locally in onActivityCreated, with no view model
 * or network call.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.FloorAdapter
import com.sysarel.ztowner.entity.FloorEntity
import com.sysarel.ztowner.entity.RoomEntity
import com.sysarel.ztowner.ui.activity.BuildingActivity
import kotlinx.android.synthetic.main.fragment_building_list.*

class FloorFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_building_list
    }

    private val floorAdapter by lazy { FloorAdapter() }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rv_buildings.adapter = floorAdapter
        rv_buildings.layoutManager = LinearLayoutManager(rv_buildings.context)

        // Taps on floor rows are ignored. Every room tap passes the same fixed id "1002",
        // whichever room was tapped.
        floorAdapter.setOnItemClickListener { _, _, position ->
            if (floorAdapter.getItemViewType(position) == FloorAdapter.ITEM_TYPE_ROOM) {
                (activity as? BuildingActivity)?.onRoomPicked("1002")
            }
        }

        // Fixed sample data: 33 floors with four rooms each
        for (i in 1..33) {
            val floorEntity = FloorEntity("${i}层")
            for (j in 1..4) {
                // Room labels run from "0001" to "0004" on every floor, and the floor labels run
                // from "1层" to "33层".
                floorEntity.addSubItem(RoomEntity("000$j"))
            }
            // Each floor is appended after its four rooms are attached, giving 33 floor entries.
            floorAdapter.addData(floorEntity)
        }
    }
}
