/*
 * Shows how many people the current user has invited and lists them. A pull to refresh calls
 * ProfileViewModel.queryInvite. The result comes back through the inviteModel LiveData observer,
 * which stops the spinner and fills the count and the list.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.InviteAdapter
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_invite_record.*

class InviteRecordActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_invite_record
    private val inviteAdapter by lazy { InviteAdapter() }
    // ViewModelProviders.of(this) ties the ViewModel to this activity, so it survives
    // configuration changes.
    private val viewModel by lazy { ViewModelProviders.of(this).get(ProfileViewModel::class.java) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_invite.adapter = inviteAdapter
        rv_invite.layoutManager = LinearLayoutManager(this)
        viewModel.inviteModel.observe(this, Observer {
            // This runs before the status check, so the spinner also stops when the request fails.
            smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                tv_number.text = it.data?.num
                inviteAdapter.setNewData(it.data?.list)
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            // When there is no user, an empty id is sent.
            viewModel.queryInvite(getOwnerUser()?.id ?: "")
        }
        // This starts the first load and must come after the observer and the refresh listener are
        // set, or the first result would have nothing to handle it.
        smartRefreshLayout.autoRefresh()
    }
}
