/*
 * Shows a paged list of news entries with pull-to-refresh and load-more, and loads only when the
 * lazy-load base class calls lazyLoad. initPrepare sets up the list, the result observer, the
 * refresh and load-more listeners and the item clicks. lazyLoad then starts a refresh. The page
 * field is shared state: the listeners set it before calling queryNewsModel, and the observer
 * reads it to tell a first page from a later one.
 */
package com.sysarel.ztowner.ui.fragment

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.NewsAdapter
import com.sysarel.ztowner.entity.NewsOfficialEntity
import com.sysarel.ztowner.ui.activity.NewsOfficialActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.jetbrains.anko.startActivity

class NewsFragment : LazyLoadFragment() {

    companion object {

        fun newInstance(type: Int): NewsFragment {
            val fragment = NewsFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val type: Int by lazy { arguments?.getInt("type", 0) ?: 0 }
    private val newsAdapter: NewsAdapter by lazy { NewsAdapter() }
    private val discoverViewModel: DiscoverViewModel by lazy {
        ViewModelProviders.of(this).get(DiscoverViewModel::class.java)
    }
    /**
     * Page of the latest request. A refresh resets it to 1, load-more raises it, and a failed
     * later page lowers it again.
     */
    private var page = 1


    override fun getLayoutResId() = R.layout.fragment_recommend

    override fun initPrepare() {
        requireView().findViewById<RecyclerView>(R.id.rv_news).apply {
            adapter = newsAdapter
            layoutManager = LinearLayoutManager(context)
        }
        discoverViewModel.newsModel.observe(this, Observer<HttpResult<List<NewsOfficialEntity>>> {
            if (it.status == Constants.RESPONSE_OK) {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                // A first-page result replaces the whole list. Any later page is appended to it.
                if (page == 1) {
                    newsAdapter.setNewData(it.data)
                    // A page shorter than PAGE_SIZE, including an empty or missing list, is
                    // treated as the last one and turns off further loading.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    newsAdapter.addData(it.data ?: listOf())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                // A failed first page leaves page at 1, so the next refresh asks for it again.
                if (page == 1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    // Undoes the increment made by the load-more listener, so after page 3 fails
                    // the next load-more asks for page 3 again instead of skipping to 4.
                    page--
                }
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            discoverViewModel.queryNewsModel(page, Constants.PAGE_SIZE)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            page++
            discoverViewModel.queryNewsModel(page, Constants.PAGE_SIZE)
        }
        // Opens the tapped entry and passes the adapter's item object itself as the extra.
        newsAdapter.setOnItemClickListener { _, _, position ->
            val newsEntity = newsAdapter.data[position]
            requireActivity().startActivity<NewsOfficialActivity>("newsOfficialEntity" to newsEntity)
        }
    }

    override fun lazyLoad() {
        // Triggers the refresh listener, which resets page to 1 and requests the first page.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }


}
