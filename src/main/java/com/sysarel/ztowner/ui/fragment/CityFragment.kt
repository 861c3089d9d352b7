/*
 * Shows the child cities of one parent id in a pull-to-refresh list and hands a tapped city back
 * to the hosting CityActivity. The parent id comes from the fragment arguments, CityViewModel
 * loads the list and publishes it through cityModel, and the observer fills the adapter. The
 * observer and refresh listener must be set before autoRefresh fires the first query.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.CityAdapter
import com.sysarel.ztowner.ui.activity.CityActivity
import com.sysarel.ztowner.ui.viewmodel.CityViewModel
import kotlinx.android.synthetic.main.fragment_city.*

class CityFragment : BaseFragment() {
    companion object {
        /**
         * Stores the parent id under the "pid" key, which parentId reads back.
         */
        fun newInstance(pid: String): CityFragment {
            val fragment = CityFragment()
            val bundle = Bundle()
            bundle.putString("pid", pid)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_city
    }

    private val cityAdapter by lazy { CityAdapter() }
    private val cityViewModel by lazy { ViewModelProviders.of(this).get(CityViewModel::class.java) }
    // Falls back to "0" when there are no arguments or no "pid" entry, so a fragment not built
    // through newInstance queries with that id.
    private val parentId by lazy { arguments?.getString("pid") ?: "0" }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rv_city.adapter = cityAdapter
        rv_city.layoutManager = LinearLayoutManager(rv_city.context)

        // Passes the parent id along with the tapped item; nothing happens if the host is not a
        // CityActivity.
        cityAdapter.setOnItemClickListener { _, _, position ->
            (activity as? CityActivity)?.onCityPicked(
                parentId,
                cityAdapter.data[position]
            )
        }

        cityViewModel.cityModel.observe(this, Observer {
            // Stops the spinner for every response, so a failed load does not leave it running;
            // only a successful response replaces the list.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                cityAdapter.setNewData(it.data)
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            cityViewModel.queryCityById(parentId)
        }
        smartRefreshLayout.autoRefresh()
    }
}
