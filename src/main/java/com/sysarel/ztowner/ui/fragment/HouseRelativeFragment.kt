/*
 * Shows the people linked to one house in a pull-to-refresh list and passes the house's basic
 * details to the host screen. The house id comes from the arguments built by newInstance.
 * onActivityCreated sets up the list and registers an observer on the view model's relative
 * result. It then sets the refresh listener, which calls queryRelatives, and starts a refresh.
 * Each successful result replaces the list, decides whether the bind button is shown for the
 * current user, and rebuilds houseInfo, which both the button's click handler and the host
 * activity read.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.HouseRelativeAdapter
import com.sysarel.ztowner.entity.HouseInfoEntity
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.activity.HouseBindActivity
import com.sysarel.ztowner.ui.activity.HouseInfoActivity
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity

class HouseRelativeFragment : BaseFragment() {

    private val houseViewModel: HouseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    /**
     * Falls back to an empty id when the fragment was created without arguments or without this
     * key.
     */
    private val houseId: String by lazy { arguments?.getString("houseId") ?: "" }
    private val relativeAdapter: HouseRelativeAdapter by lazy { HouseRelativeAdapter() }
    /**
     * Set only on a successful result. The bind click reads it when tapped, so it carries the
     * latest result rather than the one current when the listener was attached.
     */
    private var houseInfo: HouseInfoEntity? = null

    companion object {

        fun newInstance(houseId: String): HouseRelativeFragment {
            val fragment = HouseRelativeFragment()
            val bundle = Bundle()
            bundle.putString("houseId", houseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResId() = R.layout.fragment_list

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            adapter = relativeAdapter
            layoutManager = LinearLayoutManager(context)
        }
        houseViewModel.relativeModel.observe(this, Observer {
            // The refresh indicator is stopped for both success and failure results.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                relativeAdapter.setNewData(it.data?.owner)
                //判断是否是家属
                var isMember = false
                it.data?.owner?.let { members ->
                    for (member in members) {
                        // A single matching entry is enough. Later entries in the loop can never
                        // reset the flag to false.
                        if (member.homeowner == 0 && member.review == 0 && member.owner.id == context?.getOwnerUser()?.id) {
                            isMember = true
                        }

                    }
                }
                // Set to GONE on every result without a match, so a refresh that no longer lists
                // the user also hides the button.
                requireView().findViewById<TextView>(R.id.tv_bind).visibility = if (isMember) View.VISIBLE else View.GONE
                if (isMember) {
                    requireView().findViewById<TextView>(R.id.tv_bind).setOnClickListener {
                        requireActivity().startActivity<HouseBindActivity>("isBindRelative" to true, "data" to houseInfo)
                    }
                }
                //房屋基本信息
                val propertyName = it.data?.houses?.propertyName ?: ""
                // Missing parts become empty strings and the parts are joined with no separators,
                // so building "A", unit "2" and code "301" give "A2301".
                val name = (it.data?.houses?.buildingName ?: "") + (it.data?.houses?.unitName ?: "") + (it.data?.houses?.code ?: "")
                // Only the id from the arguments is carried here. The other two fields are fixed
                // values.
                val house = SimpleMapEntity(0, houseId, "")
                houseInfo = HouseInfoEntity(propertyName, name, house)
                (activity as? HouseInfoActivity)?.showHouseInfo(houseInfo!!)
            } else {
                // Shows the server message, or an empty toast when the result has no message.
                Toast.makeText(requireActivity(), it.msg
                        ?: "", Toast.LENGTH_SHORT).show()
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            houseViewModel.queryRelatives(houseId)
        }
        // Starts the first load through the refresh listener set just above, so that listener must
        // be in place before this call.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

}
