/*
 * Lists the contacts of the user's default house and opens a private chat when one is tapped. The
 * house arrives through DiscoverViewModel's defaultHouseModel, observed from onCreate. Each
 * successful house result is stored and triggers autoRefresh. The refresh listener then asks
 * AppViewModel for that house's contacts, and the friendResult observer fills the adapter.
 * AppViewModel is also taken from the hosting activity, so friendResult can be shared with other
 * fragments of that activity.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.adapter.ContactAdapter
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.fragment_contact.*

class ContactFragment : BaseFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_contact
    }

    private val viewModel by lazy { ViewModelProviders.of((activity)!!).get(AppViewModel::class.java) }
    private val contactAdapter by lazy { ContactAdapter() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        discoverViewModel.defaultHouseModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // A successful status with null data leaves the stored house and the shown list
                // unchanged.
                it.data?.let { entity ->
                    houseEntity = entity
                    smartRefreshLayout.autoRefresh()
                }
            } else {
                // A null message still shows a toast, with empty text.
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()

            }
        })
    }

    private var houseEntity: HouseEntity? = null
    // Scoped to the activity, so this shares defaultHouseModel with DiscoverFragment and the parent fragment.
    private val discoverViewModel by lazy { ViewModelProviders.of(activity!!).get(DiscoverViewModel::class.java) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_list.adapter = contactAdapter
        rv_list.layoutManager = LinearLayoutManager(rv_list.context)
        viewModel.friendResult.observe(this, Observer {
            // Ends the refresh for every result; a failed result keeps the current list.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.let { data -> contactAdapter.setNewData(data) }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            // No request is made until the defaultHouseModel observer has stored a house.
            houseEntity?.let { entity -> viewModel.getContactList(entity.housesId!!) }
        }
        // A null contact is ignored. Otherwise the chat target id comes from getRongUserId on the
        // contact's id and type, and the contact's name is passed along with it.
        contactAdapter.setContactClick {
            it?.let { data ->
                ImRongHelper.getInstance().startConversation(
                    activity,
                    Conversation.ConversationType.PRIVATE,
                    ImRongHelper.getInstance().getRongUserId(data.id, data.type!!),
                    data.name,
                    null
                )
            }
        }
    }
}
