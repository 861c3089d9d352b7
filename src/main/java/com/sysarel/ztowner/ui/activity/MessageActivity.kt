/*
 * Shows a paged message list with pull-to-refresh and load-more, and opens a detail screen for a
 * tapped item. The refresh and load-more listeners set page and ask the view model for that page.
 * A single observer handles every result, replacing the list for page 1 and appending for later
 * pages. autoRefresh runs last in onCreate, after the observer is attached, to start the first
 * load.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.MessageAdapter
import com.sysarel.ztowner.ui.viewmodel.MessageViewModel

import kotlinx.android.synthetic.main.activity_message.*

import org.jetbrains.anko.startActivity

class MessageActivity : BaseActivity() {
    private val messageAdapter: MessageAdapter by lazy {
        MessageAdapter()
    }
    private val viewModel: MessageViewModel by lazy {
        ViewModelProviders.of(this)[MessageViewModel::class.java]
    }
    /**
     * Page last requested. It starts at 1, is reset to 1 on refresh and rises by one on each
     * load-more.
     */
    private var page = 1
    override fun getLayoutResId(): Int = R.layout.activity_message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener { finish() }
        rv_message.adapter = messageAdapter
        rv_message.layoutManager = LinearLayoutManager(this)
        // Sends the tapped message to the detail screen under the data extra.
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<MessageInfoActivity>("data" to messageAdapter.data[position])
        }
        // A result is matched to its request only through page, so any response arriving while
        // page is 1 is treated as a refresh. A page shorter than PAGE_SIZE marks the list as
        // complete; if PAGE_SIZE were 10, a page of 4 items would disable further loading. Null
        // data counts as size 0.
        viewModel.messageModel.observe(this, Observer {
            when (it.status) {
                Constants.RESPONSE_OK -> {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(true)
                        messageAdapter.setNewData(it.data)
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        smartRefreshLayout.finishLoadMore(true)
                        messageAdapter.addData(it.data ?: listOf())
                        if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                }
                else -> {
                    // On failure, a failed load-more steps page back by one so the next load-more
                    // asks for the same page again.
                    if (page == 1)
                        smartRefreshLayout.finishRefresh(false)
                    else {
                        smartRefreshLayout.finishLoadMore(false)
                        page--
                    }

                }
            }
        })
        smartRefreshLayout.setOnRefreshListener {
            page = 1
            viewModel.queryMessages(page)
        }
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            viewModel.queryMessages(page)
        }
        // Triggers the refresh listener, which loads page 1.
        smartRefreshLayout.autoRefresh()
    }
}
