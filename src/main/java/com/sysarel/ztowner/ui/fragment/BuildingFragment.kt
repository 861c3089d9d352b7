/*
 * Lists the child entries of the SimpleMapEntity passed in the arguments and forwards a tapped
 * entry to the host activity. Once the activity is created, it sets up the list and the
 * simpleMapModel observer, attaches the refresh listener, and then starts a refresh. The refresh
 * calls getSimpleMapByParent, and the observer replaces the adapter data with the result.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.BuildingAdapter
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.ui.activity.HousePickerActivity
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class BuildingFragment : BaseFragment() {

    private val houseViewModel: HouseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }
    private val buildingAdapter by lazy { BuildingAdapter() }
    /**
     * This may be null, so the refresh listener falls back to dataType 0 and id "0".
     */
    private val simpleMap by lazy {
        arguments?.getParcelable<SimpleMapEntity?>("data")
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_building_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rvBuildings = requireView().findViewById<RecyclerView>(R.id.rv_buildings)
        rvBuildings.adapter = buildingAdapter
        rvBuildings.layoutManager = LinearLayoutManager(rvBuildings.context)

        houseViewModel.simpleMapModel.observe(this, Observer {
            // The refresh is finished before the status is checked, so the indicator stops on both
            // success and failure.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                // Replaces the whole list, so each refresh shows only the latest result.
                buildingAdapter.setNewData(it.data)
            } else {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })

        // Does nothing if the host activity is not a HousePickerActivity.
        buildingAdapter.setOnItemClickListener { adapter, view, position ->
            (activity as? HousePickerActivity)?.onBuildingPicked(buildingAdapter.data[position])
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            houseViewModel.getSimpleMapByParent(simpleMap?.dataType ?: 0, simpleMap?.id ?: "0")
        }
        // Called last, so the observer and listener are already in place when the first request
        // starts.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    companion object {
        /**
         * Stores the entity under "data", the key that simpleMap reads back.
         */
        fun newInstance(data: SimpleMapEntity): BuildingFragment {
            val fragment = BuildingFragment()
            val bundle = Bundle()
            bundle.putParcelable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
