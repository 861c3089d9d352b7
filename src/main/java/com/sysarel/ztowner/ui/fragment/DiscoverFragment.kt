package com.sysarel.ztowner.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.base.lazy.LazyPageAdapter
import com.sysarel.zhongtian.dialog.AlertDialog
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.LocationProvider
import com.sysarel.zhongtian.net.DoorViewModel
import com.sysarel.zhongtian.ui.door.DoorListActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.HomeBannerAdapter
import com.sysarel.ztowner.entity.BannerBean
import com.sysarel.ztowner.entity.OwnerStatusEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.activity.BillsActivity
import com.sysarel.ztowner.ui.activity.HouseInfoActivity
import com.sysarel.ztowner.ui.activity.MainActivity
import com.sysarel.ztowner.ui.activity.MessageCenterActivity
import com.sysarel.ztowner.ui.activity.MyHouseActivity
import com.sysarel.ztowner.ui.activity.RepairActivity
import com.sysarel.ztowner.ui.activity.VisitorInviteActivity
import com.sysarel.ztowner.ui.shop.ForPeopleActivity
import com.sysarel.ztowner.ui.shop.SpecialShopActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel
import com.sysarel.ztowner.widget.RectangleIndicator

import kotlinx.android.synthetic.main.fragment_discover.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.startActivityForResult

class DiscoverFragment : BaseFragment(), View.OnClickListener {
    private val discoverViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(DiscoverViewModel::class.java)
    }
    private val doorViewModel by lazy {
        ViewModelProviders.of(this).get(DoorViewModel::class.java)
    }
    /**
     * Request codes 1 and 2 must stay distinct; onActivityResult and onRequestPermissionsResult
     * route on them.
     */
    private val requestPickHouseCode = 1

    override fun getLayoutResId(): Int {
        return R.layout.fragment_discover
    }

    private val bannerImg = arrayListOf<BannerBean>()
    private val bannerAdapter by lazy {
        // Shares bannerImg with the fragment; the banner observer mutates that list directly.
        HomeBannerAdapter(bannerImg, activity!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        iv_msg.setOnClickListener {
            startActivity<MessageCenterActivity>()
        }
        tv_house.setOnClickListener {
            startActivityForResult<MyHouseActivity>(requestPickHouseCode, Pair("isPick", true))
        }
        tv_home.setOnClickListener(this)
        tv_visitor.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        tv_repair.setOnClickListener(this)
        tv_one_key.setOnClickListener(this)
        tv_live.setOnClickListener(this)
        tv_shop.setOnClickListener(this)
        tv_service.setOnClickListener(this)
        tab_discover.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Tabs from setupWithViewPager start without a custom view; the tab_text layout is
                // attached on first select or unselect so its text1 can be restyled.
                if (tab?.customView == null) {
                    tab?.setCustomView(R.layout.tab_text)
                }
                // Unselected tabs use 14sp regular text, selected ones 16sp bold, with different
                // colours.
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 14f
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface =
                    Typeface.DEFAULT
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color1860
                    )
                )
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.customView == null) {
                    tab?.setCustomView(R.layout.tab_text)
                }
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.textSize = 16f
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.typeface =
                    Typeface.DEFAULT_BOLD
                tab?.customView?.findViewById<TextView>(android.R.id.text1)?.setTextColor(
                    ContextCompat.getColor(
                        context!!,
                        R.color.color18
                    )
                )
            }
        })
        initBanner()
        val fragments = listOf(
            RecommendFragment.newInstance(0),
            NewsFragment.newInstance(1)
        )
        val titles = listOf(getString(R.string.recommend), getString(R.string.news))
        val adapter = LazyPageAdapter(this.childFragmentManager, fragments, titles)
        vp_discover.adapter = adapter
        // Tab titles come from the adapter's titles, so listeners added above style the tabs it
        // creates.
        tab_discover.setupWithViewPager(vp_discover)

        discoverViewModel.defaultHouseModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                // An empty building name shows the app name but keeps the stored house unchanged;
                // only a non-empty one replaces the activity's house and the saved user.
                tv_house.text = if (it.data?.buildingName.isNullOrEmpty()) {
                    getString(R.string.app_name)
                } else {
                    it.data?.propertyName.toString()
                }
                if (!it.data?.buildingName.isNullOrEmpty()) {
                    (activity as MainActivity).house = it.data
                    val user = activity?.getOwnerUser()
                    user?.houseEntity = (activity as MainActivity).house
                    // The user is saved as JSON under "user" so the chosen house survives
                    // restarts; the same write follows a manual pick in onActivityResult.
                    activity?.putString("user", Gson().toJson(user))
                }
            }
        })
        discoverViewModel.ownerStatusModel.observe(this, Observer {
            dismissLoading()
            ownerStatus = it.data
            showAlert()
        })
        discoverViewModel.unreadModel.observe(this, Observer {
            // Sums the per-category counts; any total above zero shows the dot. INVISIBLE keeps
            // the dot's space in the layout.
            var unreadNum = 0
            it?.data?.read?.forEach { item ->
                unreadNum += item.num.toInt()
            }
            iv_dot.visibility = if (unreadNum > 0) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        })
        discoverViewModel.bannerModel.observe(this, Observer {
            // The adapter holds this same list, so it is refilled in place rather than replaced
            // before notifying.
            bannerImg.clear()
            bannerImg.addAll(it.data ?: emptyList())
            bannerAdapter.notifyDataSetChanged()
        })
        // Runs last so the observers above are registered before a location result can trigger a
        // house query.
        checkPermission()
    }

    override fun onResume() {
        super.onResume()
        // Queried on every resume so the dot clears after returning from the message center.
        discoverViewModel.queryMsgUnreadNum()
    }

    private fun initBanner() {
        (banner as com.youth.banner.Banner<BannerBean, HomeBannerAdapter>).setAdapter(bannerAdapter)
        banner.isAutoLoop(true)
        banner.setIndicator(object : RectangleIndicator(activity) {})
        bannerAdapter.setOnBannerListener { _, _ ->
        }
        discoverViewModel.bannerList()
    }

    private var ownerStatus: OwnerStatusEntity? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_one_key -> {
                (activity as MainActivity).onKeyShop()
            }
            R.id.tv_live -> {
                startActivity<SpecialShopActivity>(Pair("type", 1))
            }
            R.id.tv_shop -> {
                startActivity<SpecialShopActivity>(Pair("type", 4))
            }
            R.id.tv_service -> {
                startActivity<ForPeopleActivity>()
            }
            else -> {
                // Pay, home, visitor and repair all need a house; without one the click asks for
                // owner status instead, and the ownerStatusModel observer shows the matching
                // alert.
                val house = (activity as MainActivity).house
                if (house == null) {
                    showLoading()
                    discoverViewModel.queryOwnerStatus()
                    return
                }
                when (v?.id) {
                    R.id.tv_pay -> {
                        startActivity<BillsActivity>(
                            Pair("house", (activity as MainActivity).house)
                        )
                    }
                    R.id.tv_home -> {
                        startActivity<DoorListActivity>(
                            Pair("propertyName", (activity as MainActivity).house?.propertyName.toString()),
                            Pair("propertyId", (activity as MainActivity).house?.propertyId)
                        )
                    }
                    R.id.tv_visitor -> {
                        startActivity<VisitorInviteActivity>(
                            Pair("house", (activity as MainActivity).house)
                        )
                    }
                    R.id.tv_repair -> {
                        startActivity<RepairActivity>(
                            Pair("house", (activity as MainActivity).house)
                        )
                    }
                }
            }
        }
    }

    private val requestLocationPermissionCode = 2

    private fun checkPermission() {
        if (ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocation()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                requestLocationPermissionCode
            )
        }
    }

    private val locationProvider by lazy {
        LocationProvider()
    }

    private fun startLocation() {
        locationProvider.initProvider(context)
        locationProvider.getBestLocation(object : LocationProvider.LocationGetListener {
            override fun getLocationInfo(location: Location?) {
                if (null != location) {
                    // Stored as "longitude,latitude", e.g. "116.4,39.9", the same order sent to
                    // queryHouseByLatlng.
                    requireContext().putString(
                        "lonLat",
                        "%s,%s".format(
                            location.longitude.toString(),
                            location.latitude.toString()
                        )
                    )
                    discoverViewModel.queryHouseByLatlng("${location.longitude},${location.latitude}")
                    // Updates stop after the first non-null fix, so the house lookup runs once per
                    // startLocation call; null fixes keep the listener registered.
                    locationProvider.unregisterLocationUpdaterListener()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match; a cancelled pick leaves the current
        // house and stored user untouched.
        if (requestCode == requestPickHouseCode && resultCode == Activity.RESULT_OK) {
            (activity as MainActivity).house = data?.getParcelableExtra("data")
            tv_house.text = (activity as MainActivity).house?.propertyName
            val user = activity?.getOwnerUser()
            user?.houseEntity = (activity as MainActivity).house
            activity?.putString("user", Gson().toJson(user))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestLocationPermissionCode) {
            // An empty result array (interrupted request) gives null and is treated like a denial.
            when (grantResults.firstOrNull()) {
                PackageManager.PERMISSION_GRANTED -> {
                    startLocation()
                }
                else -> {//未授权
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregistered again here because a location may never arrive, leaving the listener active
        // after the fragment is gone.
        locationProvider.unregisterLocationUpdaterListener()
        super.onDestroy()
    }

    private fun showAlert() {
        when {
            // An unaudited owner gets the "under review" dialog if a review is pending, otherwise
            // a prompt to start verification.
            ownerStatus?.audited == 0 -> {
                when {
                    ownerStatus!!.underReview == 1 -> {
                        showCheckingAlert(ownerStatus!!.housesId)
                    }
                    else -> {
                        val dialog = AlertDialog.newInstance(
                            "温馨提示",
                            "您选择的服务需要业主认证",
                            "再想想",
                            "去认证"
                        )
                        dialog.callback = {
                            if (it == 1) {
                                // Opened without the isPick extra, so MyHouseActivity is not in
                                // pick mode and no result returns here.
                                dialog.startActivity<MyHouseActivity>()
                            }
                        }
                        dialog.showDialog(childFragmentManager)
                    }
                }
            }
            // Reached when audited is not 0, or when the status is null; a null status falls
            // through to the toast.
            ownerStatus != null && ownerStatus!!.underReview == 1 -> {
                showCheckingAlert(ownerStatus!!.housesId)
            }
            else -> {
                Toast.makeText(requireActivity(), "请切换房屋", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showCheckingAlert(houseId: String?) {
        val dialog = AlertDialog.newInstance(
            "温馨提示",
            "您的业主认证正在审核中，请耐心等待",
            "取消",
            "查看"
        )
        dialog.callback = {
            if (it == 1) {
                // isCheck is passed as false when opening HouseInfoActivity with the house under
                // review.
                dialog.startActivity<HouseInfoActivity>(
                    Pair("houseId", houseId),
                    Pair("isCheck", false)
                )
            }
        }
        dialog.showDialog(childFragmentManager)
    }
}
