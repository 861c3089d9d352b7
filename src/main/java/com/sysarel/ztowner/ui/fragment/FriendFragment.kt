/*
 * Hosts a two-tab friends screen that switches between a conversation list and a contact list, and
 * can open a friend search screen. Each tab callback restyles the tab title and calls
 * changeFragment, which shows one child fragment and hides another through FragmentHelper. Both
 * view models are scoped to the host activity, so their data is shared with it. Contacts reach
 * mContactList through friendResult, fetched either after a search click or for the house that
 * defaultHouseModel delivers.
 */
package com.sysarel.ztowner.ui.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FragmentHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.zhongtian.ui.friend.SearchFriendActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import kotlinx.android.synthetic.main.fragment_friend.view.*

class FriendFragment : BaseFragment() {

    // Index 0 is the conversation list and index 1 the contacts; changeFragment indexes this list
    // with tab positions, so the order must match the tabs.
    private val fragments: ArrayList<Fragment> = arrayListOf(
        MConversationListFragment(),
        ContactFragment()
    )

    private val viewModel by lazy {
        ViewModelProviders.of(activity!!).get(AppViewModel::class.java)
    }
    private val discoverViewModel by lazy {
        ViewModelProviders.of(activity!!).get(DiscoverViewModel::class.java)
    }

    // Contact groups from the last successful friendResult; a search click fetches contacts only
    // while this is empty.
    private val mContactList: ArrayList<Contact> = ArrayList()

    // Set when a search click has to fetch contacts first, so the next friendResult opens the
    // search; the observer clears it after every result.
    private var isClickSearch = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_friend
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each tab gets the tab_text layout, whose android.R.id.text1 TextView the listener
        // callbacks restyle.
        requireView().tab_friend.getTabAt(0)?.setCustomView(R.layout.tab_text)
        requireView().tab_friend.getTabAt(1)?.setCustomView(R.layout.tab_text)
        requireView().tab_friend.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                val itemView = tab?.customView
                val title = itemView?.findViewById<TextView>(android.R.id.text1)
                title?.textSize = 14F
                title?.typeface = Typeface.DEFAULT_BOLD
                title?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))
                changeFragment(tab!!.position, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val itemView = tab?.customView
                val title = itemView?.findViewById<TextView>(android.R.id.text1)
                title?.textSize = 14F
                title?.typeface = Typeface.DEFAULT
                title?.setTextColor(ContextCompat.getColor(context!!, R.color.color999))
                changeFragment(tab!!.position, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val itemView = tab?.customView
                val title = itemView?.findViewById<TextView>(android.R.id.text1)
                title?.textSize = 14F
                title?.typeface = Typeface.DEFAULT_BOLD
                title?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))
                changeFragment(tab!!.position, true)
            }

        })

        // Tab 0 is styled and shown here directly, because registering the listener does not run
        // onTabSelected for the tab that is already selected.
        val tabItem = requireView().tab_friend.getTabAt(0)
        val itemView = tabItem?.customView
        val title = itemView?.findViewById<TextView>(android.R.id.text1)
        title?.typeface = Typeface.DEFAULT_BOLD
        title?.setTextColor(ContextCompat.getColor(context!!, R.color.colorBlack80))
        changeFragment(0, true)

        requireView().edt_search.setOnClickListener {
            if (mContactList.isEmpty()){
                showLoading()
                viewModel.getContactList()
                isClickSearch = true
            }else{
                startSearch()
            }
        }
        viewModel.friendResult.observe(this, Observer {
            // Loading is dismissed for any result, successful or not, and the flag is then reset
            // so that a later background fetch does not open the search.
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK){
                it.data?.let {
                    mContactList.clear()
                    mContactList.addAll(it)
                    if (isClickSearch){
                        startSearch()
                    }
                }
            }
            isClickSearch = false
        })

        discoverViewModel.defaultHouseModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK){
                if (it.data != null){
                    // Fetching contacts for the default house refills mContactList through the
                    // friendResult observer above.
                    viewModel.getContactList(it.data!!.housesId)
                }
            }else{
                Toast.makeText(requireActivity(), it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun startSearch(){
        val intent = Intent(context, SearchFriendActivity::class.java).putParcelableArrayListExtra(
            "FriendList", getFriendList()
        )
        startActivity(intent)
    }

    // Collects every contact group's friends into one list, skipping groups whose list is null or
    // empty; with no groups the search screen gets an empty list.
    private fun getFriendList():ArrayList<Contact.Friend>{
        val result = ArrayList<Contact.Friend>()
        mContactList.forEach {
            if (!it.list.isNullOrEmpty()){
                result.addAll(it.list!!)
            }
        }
        return result
    }

    // Shows the fragment at position and hides the one chosen by the tab's selection state
    fun changeFragment(position: Int, isSelect: Boolean) {
        // Selecting 1 gives hideIndex 0 (show contacts, hide conversations) and selecting 0 gives
        // 1; unselecting either tab gives hideIndex equal to position, so the same fragment is
        // passed both to show and to hide.
        var hideIndex = 0
        if (position == 1) {
            if (!isSelect) hideIndex = 1
        } else {
            if (isSelect) hideIndex = 1
        }
        FragmentHelper.showHideFragment(
            childFragmentManager,
            R.id.fl_content,
            fragments[position],
            fragments[hideIndex]
        )
    }
}
