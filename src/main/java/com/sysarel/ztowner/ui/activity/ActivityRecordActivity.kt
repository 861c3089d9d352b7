/*
 * Shows a paged list of activity records in a RecyclerView, with pull-to-refresh and load-more
 * gestures. Each gesture sets the shared page counter and asks ProfileViewModel for that page.
 * Results come back through the activityListModel LiveData, whose observer reads the same counter
 * to decide whether to replace or append rows and which refresh-layout state to close.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.MineActivityesAdapter
import com.sysarel.ztowner.entity.NewsEntity
import com.sysarel.ztowner.ui.viewmodel.ProfileViewModel
import kotlinx.android.synthetic.main.activity_activites_record.*
import org.jetbrains.anko.startActivity

/**
 * All constructor parameters have defaults, so Kotlin also emits the no-argument constructor that
 * Android needs to instantiate the activity.
 */
class ActivityRecordActivity(private val layoutResId: Int = R.layout.activity_activites_record) : BaseActivity() {
    override fun getLayoutResId(): Int = layoutResId
    private val personalViewModel : ProfileViewModel by lazy { ViewModelProviders.of(this).get(ProfileViewModel::class.java) }
    private val mineActivityesAdapter: MineActivityesAdapter by lazy {
        MineActivityesAdapter()
    }
    /**
     * One-based page number, read by the observer to choose between replacing the list and
     * appending to it.
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        rv_activity.apply {
            adapter = mineActivityesAdapter
            layoutManager = LinearLayoutManager(context)
        }
        personalViewModel.activityListModel.observe(this, Observer<HttpResult<List<NewsEntity>>> {
            // Any status other than RESPONSE_OK takes the failure branch, even if data is present.
            if (it.status == Constants.RESPONSE_OK){
                smartRefreshLayout.finishRefresh(true)
                if (page == 1){
                    mineActivityesAdapter.setNewData(it.data)
                    // fewer items than the page size means the list is complete
                    if ((it.data?.size ?: 0 ) < Constants.PAGE_SIZE)
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                }
                else {
                    smartRefreshLayout.finishLoadMore(true)
                    // A null payload appends nothing but still counts as a short page below.
                    mineActivityesAdapter.addData(it.data ?: listOf())
                    if ((it.data?.size ?: 0 ) < Constants.PAGE_SIZE)
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
            else{
                if (page == 1) {
                    smartRefreshLayout.finishRefresh(false)
                } else {
                    smartRefreshLayout.finishLoadMore(false)
                    // step back so the failed page is requested again
                    page--
                }
            }
        })
        smartRefreshLayout.apply {
            setOnRefreshListener {
                // Resetting to 1 makes the observer replace the adapter contents instead of
                // appending.
                page = 1
                personalViewModel.getActiviteList(page, Constants.PAGE_SIZE)
            }
            setOnLoadMoreListener {
                // Incremented before the request, so the observer sees the requested page.
                page++
                personalViewModel.getActiviteList(page, Constants.PAGE_SIZE)
            }
            // Fires the refresh listener, which loads page 1 when the screen opens.
            autoRefresh()
        }

        mineActivityesAdapter.setOnItemClickListener { _, _, position ->
            val newsEntity = mineActivityesAdapter.data[position]
            // Passes the tapped row's id and type as extras under "newsId" and "newsType".
            startActivity<ActivityInfoActivity>("newsId" to newsEntity.id, "newsType" to newsEntity.type)
        }
    }
}
