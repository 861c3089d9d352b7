/*
 * Shows a pull-to-refresh list of apply records for one house. newInstance stores the house id in
 * the arguments, which houseId reads lazily. Each refresh asks the fragment-scoped HouseViewModel
 * to query records, and the applyRecordModel observer stops the refresh animation and then either
 * replaces the adapter's data or shows the error message. autoRefresh at the end triggers the
 * first load.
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
import com.sysarel.ztowner.adapter.HouseCheckAdapter
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import kotlinx.android.synthetic.main.fragment_list.*

class HouseCheckFragment : BaseFragment() {

    private val houseCheckAdapter by lazy {
        HouseCheckAdapter()
    }
    private val houseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_list
    }

    private val houseId by lazy {
        arguments?.getString("id")
    }

    companion object{
        /**
         * The id may be null; it is stored as is and turned into an empty string only when records
         * are queried.
         */
        fun newInstance(houseId: String?):HouseCheckFragment{
            val fragment = HouseCheckFragment()
            val bundle = Bundle()
            bundle.putString("id", houseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val rvList = requireView().findViewById<RecyclerView>(R.id.rv_list)
        rvList.adapter = houseCheckAdapter
        rvList.layoutManager = LinearLayoutManager(rvList.context)
        houseViewModel.applyRecordModel.observe(this, Observer {
            // The refresh indicator is finished for both outcomes, before the status is checked.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                houseCheckAdapter.setNewData(it.data)
            } else {
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            houseViewModel.queryApplyRecords(houseId ?: "")
        }
        smartRefreshLayout.autoRefresh()
    }
}
