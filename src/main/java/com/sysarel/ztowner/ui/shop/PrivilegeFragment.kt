/*
 * Shows a paged two-column shop list with a banner, category ad tiles, a tag row, and sort and
 * category drop-downs, all fed by LiveData from ShopViewModel. initPrepare wires clicks, the grid,
 * the observers and the refresh and load-more listeners, and lazyLoad starts the first refresh
 * plus the category and tag queries. Every filter change stores its value in a field (sort,
 * classId or checkTag) and calls autoRefresh. The refresh listener then resets page to 1 and
 * queries with the stored location, page, PAGE_SIZE and those three filters. The shop list
 * observer uses page to decide between replacing and appending results.
 */
package com.sysarel.ztowner.ui.shop

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysarel.zhongtian.base.lazy.LazyLoadFragment
import com.sysarel.zhongtian.extension.getString
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.FlowLayout
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.HomeBannerAdapter
import com.sysarel.ztowner.adapter.ShopAdapter
import com.sysarel.ztowner.dialog.FilterMenu
import com.sysarel.ztowner.entity.BannerBean
import com.sysarel.ztowner.entity.CategoryBean
import com.sysarel.ztowner.entity.CommonNameBean
import com.sysarel.ztowner.entity.ShopBean
import com.sysarel.ztowner.ui.activity.CouponMainActivity
import com.sysarel.ztowner.ui.activity.ShoppingCarActivity
import com.sysarel.ztowner.ui.viewmodel.ShopViewModel
import com.sysarel.ztowner.widget.RectangleIndicator
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.youth.banner.Banner
import org.jetbrains.anko.startActivity

class PrivilegeFragment : LazyLoadFragment() {

    /**
     * Scoped to this fragment by ViewModelProviders.of(this) and created on first access, so every
     * observer and query here shares one instance.
     */
    private val shoppingViewModel by lazy {
        ViewModelProviders.of(this)[ShopViewModel::class.java]
    }

    /**
     * Page to request. onRefresh sets it to 1, and onLoadMore increments it before querying. The
     * list observer reads it to choose between replace and append, and decrements it after a
     * failed load-more so the next attempt asks for the same page again.
     */
    private var page = 1

    /**
     * The same list instance is handed to bannerAdapter, so the banner observer refills it in
     * place rather than replacing it.
     */
    private val bannerImg = arrayListOf<BannerBean>()
    private val bannerAdapter by lazy {
        // Needs the fragment attached on first access because of activity!!. That first access
        // happens in initBanner, called from initPrepare.
        HomeBannerAdapter(bannerImg, activity!!)
    }

    private val mAdapter: ShopAdapter by lazy {
        ShopAdapter()
    }
    /**
     * Holds the tag beans whose checked flags drive checkTag. The tag observer refills it and
     * initTag rebuilds the row from it.
     */
    private val tags = mutableListOf<CommonNameBean>()

    /**
     * Empty until the first tap on tv_category fetches the options. After that, later taps reuse
     * it without another request.
     */
    private val filters = arrayListOf<CategoryBean>()

    private val sorts by lazy {
        // Offered in the sort menu; the chosen id, "1" to "6", is stored in sort and sent as-is
        // with each list query.
        arrayListOf(
            CategoryBean("1", "综合排序"),
            CategoryBean("2", "销量最高"),
            CategoryBean("3", "最快上门"),
            CategoryBean("4", "好评优先"),
            CategoryBean("5", "人均单价高到低"),
            CategoryBean("6", "人均单价低到高"),
        )
    }
    /**
     * Null until a sort option is chosen, and passed unchanged to queryShopList.
     */
    internal var sort: String? = null
    /**
     * Comma-joined ids of checked tags, built in initTag. Null before any tag is tapped, and an
     * empty string once every tag is unchecked again.
     */
    internal var checkTag: String? = null
    /**
     * Set only by the category menu in showTypeFilter; null means no category was chosen.
     */
    private var classId: String? = null
    override fun getLayoutResId(): Int {
        return R.layout.fragment_privilege
    }

    override fun initPrepare() {
        initClick()
        // requireView throws if the view is not yet created, so this setup must run after the
        // layout is inflated.
        val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = GridLayoutManager(
            requireContext(),
            2
        )
        mRecyclerView.adapter = mAdapter
        shoppingViewModel.bannerModel.observe(this,
            Observer<HttpResult<ArrayList<BannerBean>>> {
                bannerImg.clear()
                // Refills the shared banner list in place before notifying, so the adapter
                // attached in initBanner shows the new items.
                bannerImg.addAll(it.data!!)
                bannerAdapter.notifyDataSetChanged()
            })

        shoppingViewModel.tagModel.observe(this,
            Observer<HttpResult<ArrayList<CommonNameBean>>> {
                tags.clear()
                tags.addAll(it.data!!)
                initTag()
            })

        shoppingViewModel.shopListModel.observe(this,
            Observer<HttpResult<ArrayList<ShopBean>?>> {
                // Only RESPONSE_OK counts as success; any other status goes to the failure branch
                // below.
                if (Constants.RESPONSE_OK == it.status) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .finishRefresh(true)
                    if (page == 1) {
                        mAdapter.setNewData(it.data)
                        // A short page marks the end of the list. If PAGE_SIZE were 10 and 7 shops
                        // came back, no more loads are offered; null data counts as 0.
                        if (it.data?.size ?: 0 < Constants.PAGE_SIZE) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                .finishRefreshWithNoMoreData()
                        }
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishLoadMore(true)
                        // A null list appends nothing, but the size check below still ends
                        // loading.
                        mAdapter.addData(it.data ?: mutableListOf())
                        if (it.data?.size ?: 0 < Constants.PAGE_SIZE) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                                .finishLoadMoreWithNoMoreData()
                        }
                    }
                } else {
                    // A failed first page only ends the refresh; page is already 1, so nothing
                    // needs rolling back.
                    if (page == 1)
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishRefresh(false)
                    else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                            .finishLoadMore(false)
                        // roll back the page that failed to load
                        page--
                    }
                }
            })

        shoppingViewModel.categoryListModel.observe(this,
            Observer<HttpResult<ArrayList<CategoryBean>>> {
                // Skips the category with id "2" and adds one rounded-image tile per remaining
                // category to ll_ads. The container is not cleared first.
                it.data?.filter {
                    "2" != it.id
                }?.forEach { bean ->
                    val view = layoutInflater.inflate(R.layout.item_shop_ads, null)
                    GlideHelper.loadRoundImage(
                        bean.img,
                        8f,
                        view.findViewById(R.id.iv_img),
                        R.mipmap.default_img
                    )
                    requireView().findViewById<LinearLayout>(R.id.ll_ads).addView(view)

                    view.setOnClickListener {
                        // Ids "1" and "4" open SpecialShopActivity with a matching type extra, and
                        // "3" opens ForPeopleActivity; any other id does nothing.
                        when (bean.id) {
                            "1" -> {
                                requireActivity().startActivity<SpecialShopActivity>("type" to 1)
                            }
                            "3" -> {
                                requireActivity().startActivity<ForPeopleActivity>()
                            }
                            "4" -> {
                                requireActivity().startActivity<SpecialShopActivity>("type" to 4)
                            }
                        }
                    }
                }
            })

        shoppingViewModel.filterListModel.observe(this,
            Observer<HttpResult<ArrayList<CategoryBean>>> {
                // Closes the loading shown by the tv_category click that asked for these filters.
                // The menu then opens right away with the fresh list.
                dismissLoading()
                filters.clear()
                filters.addAll(it.data ?: mutableListOf())
                showTypeFilter()
            })
        initBanner()
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Resetting before the query makes the observer treat the reply as a
                    // replacement of the list.
                    page = 1
                    shoppingViewModel.queryShopList(
                        requireContext().getString("lonLat", ""),
                        page,
                        Constants.PAGE_SIZE,
                        classId,
                        checkTag,
                        sort
                    )
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // Incremented before the request; the list observer undoes this if the request
                    // fails.
                    page++
                    shoppingViewModel.queryShopList(
                        requireContext().getString("lonLat", ""),
                        page,
                        Constants.PAGE_SIZE,
                        classId,
                        checkTag,
                        sort
                    )
                }
            })
    }

    private fun initClick() {
        requireView().findViewById<TextView>(R.id.tv_car).setOnClickListener {
            requireActivity().startActivity<ShoppingCarActivity>()
        }
        requireView().findViewById<ImageView>(R.id.iv_coupon).setOnClickListener {
            requireActivity().startActivity<CouponMainActivity>()
        }

        requireView().findViewById<TextView>(R.id.tv_sort).setOnClickListener {
            // A new menu is built on each tap from the fixed sorts list.
            val filterMenu = FilterMenu(requireContext(), sorts)
            filterMenu.setCallback(object : FilterMenu.OnChooseCallback {
                override fun onChoose(id: String, name: String) {
                    // autoRefresh fires the refresh listener, which re-queries from page 1 with
                    // this sort and the current category and tags.
                    sort = id
                    requireView().findViewById<TextView>(R.id.tv_sort).text = name
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .autoRefresh()
                }
            })
            filterMenu.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_sort))
        }

        requireView().findViewById<TextView>(R.id.tv_category).setOnClickListener {
            // On the first tap the filter observer opens the menu once the data arrives. Later
            // taps open it at once from the cached filters.
            if (filters.isEmpty()) {
                showLoading()
                shoppingViewModel.queryShopClass()
            } else {
                showTypeFilter()
            }

        }

        requireView().findViewById<TextView>(R.id.et_search).setOnClickListener {
            requireActivity().startActivity<SearchGoodsActivity>()
        }

        // Reads the shop id at the tapped position from the adapter's current data.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            requireActivity().startActivity<ShopInfoActivity>("id" to mAdapter.data[position].id)
        }
    }

    private fun showTypeFilter() {
        val filterMenu = FilterMenu(requireContext(), filters)
        filterMenu.setCallback(object : FilterMenu.OnChooseCallback {
            override fun onChoose(id: String, name: String) {
                classId = id
                requireView().findViewById<TextView>(R.id.tv_category).text = name
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .autoRefresh()
            }
        })
        filterMenu.showAsDropDown(requireView().findViewById<TextView>(R.id.tv_category))
    }

    private fun initTag() {
        // Clearing first keeps repeated tag emissions from stacking duplicate views.
        requireView().findViewById<FlowLayout>(R.id.fl_container).removeAllViews()
        tags.forEach {
            val tvTag = layoutInflater.inflate(R.layout.item_tag, null) as TextView
            tvTag.text = it.name
            requireView().findViewById<FlowLayout>(R.id.fl_container).addView(tvTag)

            tvTag.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Selection is stored on the bean itself, and the view's selected state and
                    // bold type mirror it.
                    it.checked = !it.checked
                    tvTag.isSelected = it.checked
                    tvTag.typeface =
                        if (tvTag.isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                    // For example, with tags of ids 3, 5 and 7 where 3 and 7 are checked, this
                    // gives "3,7". The refresh then filters by those tags.
                    checkTag = tags.filter {
                        it.checked
                    }.joinToString(",") {
                        it.id.toString()
                    }
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        .autoRefresh()
                }
            })
        }
    }

    private fun initBanner() {
        // The adapter is attached before bannerList is requested, so the banner observer's notify
        // reaches a banner that is already bound.
        requireView().findViewById<Banner<BannerBean, HomeBannerAdapter>>(R.id.banner).setAdapter(bannerAdapter)
        requireView().findViewById<Banner<*, *>>(R.id.banner).isAutoLoop(true)
        requireView().findViewById<Banner<*, *>>(R.id.banner).setIndicator(object :
            RectangleIndicator(activity) {})
        bannerAdapter.setOnBannerListener { _, _ ->
        }

        shoppingViewModel.bannerList()
    }

    override fun lazyLoad() {
        // This refresh runs the query through the listener set in initPrepare, using page 1 and
        // whatever filters are currently stored.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
            .autoRefresh()
        shoppingViewModel.queryMallClassify()
        shoppingViewModel.queryShopTag()
    }

}
