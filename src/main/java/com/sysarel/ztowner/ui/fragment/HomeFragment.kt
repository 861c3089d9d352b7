/*
 * Fills the home screen with three short lists (property news, buying guide, properties for sale),
 * a consultant card and a house-info panel, all driven by `DiscoverViewModel` LiveData. A
 * pull-to-refresh, started automatically once the view exists, fires four list/consultant queries
 * and then the location permission check that feeds the house panel. Each observer swaps adapter
 * data, re-attaches a shared footer only when its list is non-empty, and toggles its section's
 * visibility. The house panel takes two steps: a `defaultHouseModel` result triggers
 * `queryHouses`, and only that second result can make the panel visible. `LocationProvider` is
 * shared by the house lookup and map navigation, and each of them unregisters after its first
 * non-null fix.
 */
package com.sysarel.ztowner.ui.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.glide.GlideHelper
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.LocationProvider
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.R
import com.sysarel.ztowner.api.OwnerService
import com.sysarel.ztowner.adapter.BuyGuideAdapter
import com.sysarel.ztowner.adapter.QuestionsAdapter
import com.sysarel.ztowner.adapter.SellPropertyAdapter
import com.sysarel.ztowner.entity.BuyingGuideEntity
import com.sysarel.ztowner.entity.HomeConsultantsEntity
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.entity.PropertyEntity
import com.sysarel.ztowner.entity.PropertyNewsModel
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.MapNavUtils
import com.sysarel.ztowner.ui.activity.EstateInfoActivity
import com.sysarel.ztowner.ui.activity.NewsInfoActivity
import com.sysarel.ztowner.ui.activity.PurchaseGuideActivity
import com.sysarel.ztowner.ui.activity.SellHouseActivity
import com.sysarel.ztowner.ui.activity.SellProjectActivity
import com.sysarel.ztowner.ui.activity.WebViewActivity
import com.sysarel.ztowner.ui.shop.SpecialShopActivity
import com.sysarel.ztowner.ui.viewmodel.DiscoverViewModel

import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.fragment_home.view.*

import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment() {
    override fun getLayoutResId() = R.layout.fragment_home
    /**
     * Scoped to this fragment through `ViewModelProviders.of(this)` and created lazily on first
     * use, which here is the refresh listener or the observers registered in `onViewCreated`.
     */
    private val discoverViewModel: DiscoverViewModel by lazy { ViewModelProviders.of(this).get(DiscoverViewModel::class.java) }

    /**
     * Fixed at 1, so every refresh asks for the first page only; load-more is switched off to
     * match.
     */
    private val page = 1
    /**
     * Echoed back by `onRequestPermissionsResult`, which ignores any other request code.
     */
    private val requestLocationPermissionCode = 2
    /**
     * One instance is shared by `startLocation` and `toMapNav`; each calls `initProvider` again
     * before asking for a location.
     */
    private val locationProvider by lazy { LocationProvider() }

    private val questionsAdapter by lazy { QuestionsAdapter() }
    private val guideAdapter by lazy { BuyGuideAdapter() }
    private val sellPropertyAdapter by lazy { SellPropertyAdapter() }
    /**
     * Footers are inflated once in `onViewCreated` and re-attached after each refresh instead of
     * being rebuilt.
     */
    private var questionsFooter: View? = null
    private var guideFooter: View? = null
    private var sellPropertyFooter: View? = null
    /**
     * Stays null until the consultants query returns data; until then both chat buttons do
     * nothing.
     */
    private var consultantsEntity: HomeConsultantsEntity? = null
    /**
     * Assigned only when the default house has a non-empty `buildingName`.
     */
    private var houseEntity: HouseEntity? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().rv_questions.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = questionsAdapter
        }
        questionsAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as PropertyNewsModel
            // Opens the news detail with `newsType` 3; the guide list opens the same screen with
            // 4.
            data.id.let { id -> requireActivity().startActivity<NewsInfoActivity>("newsId" to id, "newsType" to 3) }
        }
        questionsFooter = createFooter(requireView().rv_questions)
        questionsFooter?.setOnClickListener {
            requireActivity().startActivity<EstateInfoActivity>()
        }

        requireView().rv_guide.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = guideAdapter
        }
        guideAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as BuyingGuideEntity
            data.id.let { id -> requireActivity().startActivity<NewsInfoActivity>("newsId" to id, "newsType" to 4) }
        }
        guideFooter = createFooter(requireView().rv_guide)
        guideFooter?.setOnClickListener {
            requireActivity().startActivity<PurchaseGuideActivity>()
        }

        requireView().rv_house.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(activity)
            adapter = sellPropertyAdapter
        }
        // The click hands over the clicked view, so a tap on the `iv_nav` icon starts map
        // navigation, and any other tap opens the project.
        sellPropertyAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as PropertyEntity
            if (view.id == R.id.iv_nav) {
                // Missing coordinates become "0.0" and a missing address becomes empty, so
                // `toMapNav` always gets non-null strings to parse.
                toMapNav(data.lat ?: "0.0", data.lan ?: "0.0", data.address ?: "")
            } else {
                data.id.let { id -> requireActivity().startActivity<SellProjectActivity>("projectId" to id) }
            }
        }
        sellPropertyFooter = createFooter(requireView().rv_house)
        sellPropertyFooter?.setOnClickListener {
            requireActivity().startActivity<SellHouseActivity>()
        }

        // Each refresh reloads all four sections with page 1 and then re-checks location, which
        // refreshes the house panel.
        requireView().smartRefreshLayout.setOnRefreshListener {
            discoverViewModel.run {
                queryBuyingGuideList(page, 2)
                queryHomeConsultants()
                queryPropertyList(page, 3)
                queryPropertyNewsList(page, 2)
            }
            checkPermission()
        }
        requireView().smartRefreshLayout.setEnableLoadMore(false)
        // Triggers the refresh listener right away, so the first load uses the same path as a
        // manual pull.
        requireView().smartRefreshLayout.autoRefresh()

        requireView().call_customer.setOnClickListener {
            navConsultantsSession()
        }
        requireView().tv_live.setOnClickListener {
            requireActivity().startActivity<SpecialShopActivity>("type" to 1)
        }
        requireView().tv_special_shop.setOnClickListener {
            requireActivity().startActivity<SpecialShopActivity>("type" to 4)
        }
        requireView().price_calculator.setOnClickListener {
            requireActivity().startActivity<WebViewActivity>("title" to "房贷计算器", "url" to OwnerService.JISUANQI)
        }
        requireView().iv_chat.setOnClickListener {
            navConsultantsSession()
        }
        // Receives either the house saved on the user, posted by `startLocation`, or a result of
        // the location-based lookup.
        discoverViewModel.defaultHouseModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (it.data != null) {
                    // The panel is hidden here even on success; only the `housesModel` observer
                    // can show it again, once the house details arrive.
                    requireView().apartment_layout.visibility = View.GONE
                    requireView().tv_apartment_label.text = String.format("户型信息：%s", if (it.data?.buildingName.isNullOrEmpty()) getString(R.string.app_name) else it.data?.propertyName.toString())
                    if (!it.data?.buildingName.isNullOrEmpty()) {
                        houseEntity = it.data
                    }
                    // Chains the second request, whose result reaches the `housesModel` observer
                    // below.
                    discoverViewModel.queryHouses(it.data?.housesId!!)
                } else {
                    requireView().apartment_layout.visibility = View.GONE
                }
            } else {
                requireView().apartment_layout.visibility = View.GONE
            }
        })
        discoverViewModel.housesModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (it.data != null) {
                    requireView().tv_apartment_1.text = String.format("%s㎡", it.data?.area)
                    requireView().tv_apartment_2.text = it.data?.type
                    requireView().tv_apartment_4.text = it.data?.decoration
                    // States 1–5 set a label and show the panel, states 6–8 set a label but keep
                    // it hidden, and any other value hides it while leaving the previous label
                    // text.
                    when (it.data?.state) {
                        1 -> {
                            requireView().tv_project_state.text = "未修建"
                            requireView().apartment_layout.visibility = View.VISIBLE
                        }
                        2 -> {
                            requireView().tv_project_state.text = "修建中"
                            requireView().apartment_layout.visibility = View.VISIBLE
                        }
                        3 -> {
                            requireView().tv_project_state.text = "未装修"
                            requireView().apartment_layout.visibility = View.VISIBLE
                        }
                        4 -> {
                            requireView().tv_project_state.text = "装修中"
                            requireView().apartment_layout.visibility = View.VISIBLE
                        }
                        5 -> {
                            requireView().tv_project_state.text = "未入住"
                            requireView().apartment_layout.visibility = View.VISIBLE
                        }
                        6 -> {
                            requireView().tv_project_state.text = "已入住"
                            requireView().apartment_layout.visibility = View.GONE
                        }
                        7 -> {
                            requireView().tv_project_state.text = "未出租"
                            requireView().apartment_layout.visibility = View.GONE
                        }
                        8 -> {
                            requireView().tv_project_state.text = "已出租"
                            requireView().apartment_layout.visibility = View.GONE
                        }
                        else -> {
                            requireView().apartment_layout.visibility = View.GONE
                        }
                    }
                } else {
                    requireView().apartment_layout.visibility = View.GONE
                }
            } else {
                requireView().apartment_layout.visibility = View.GONE
            }
        })
        discoverViewModel.buyingGuideModel.observe(this, Observer {
            // All three list observers call `finishRefresh`, so the spinner stops as soon as the
            // first list answers; the consultants observer does not stop it.
            requireView().smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                guideAdapter.run {
                    // Removing footers before new data arrives keeps repeated refreshes from
                    // stacking duplicate footers.
                    removeAllFooterView()
                    setNewData(it.data!!)
                    if (it.data.isNullOrEmpty()) {
                        // An empty guide list or an error hides the whole guide section; the
                        // property and news lists keep their old data on error.
                        requireView().news_layout.visibility = View.GONE
                    } else {
                        requireView().news_layout.visibility = View.VISIBLE
                        addFooterView(guideFooter)
                    }
                }
            } else {
                requireView().news_layout.visibility = View.GONE
            }
        })
        discoverViewModel.homeConsultantsModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                if (it.data != null) {
                    consultantsEntity = it.data
                    requireView().adviser_layout.visibility = View.VISIBLE
                    GlideHelper.loadAvatar(it.data?.avatar, requireView().iv_adviser_avatar, R.mipmap.default_avatar)
                    requireView().tv_adviser_name.text = it.data?.name
                } else {
                    requireView().adviser_layout.visibility = View.GONE
                }
            } else {
                requireView().adviser_layout.visibility = View.GONE
            }
        })
        discoverViewModel.propertyListModel.observe(this, Observer {
            requireView().smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                sellPropertyAdapter.run {
                    removeAllFooterView()
                    setNewData(it.data!!)
                    if (!it.data.isNullOrEmpty()) {
                        // The first property's image also serves as the section cover.
                        GlideHelper.loadImage(it.data!![0].img, requireView().iv_cover, 6)
                        addFooterView(sellPropertyFooter)
                    }
                }
            }
        })
        discoverViewModel.propertyNewsModel.observe(this, Observer {
            requireView().smartRefreshLayout.finishRefresh()
            if (it.status == Constants.RESPONSE_OK) {
                questionsAdapter.run {
                    removeAllFooterView()
                    setNewData(it.data!!)
                    if (!it.data.isNullOrEmpty()) {
                        addFooterView(questionsFooter)
                    }
                }
            }
        })
    }

    private fun navConsultantsSession() {
        // Does nothing while no consultant has been loaded.
        consultantsEntity?.let { consultants ->
            val rongUserId = ImRongHelper.getInstance().getRongUserId(consultants.id, ImRongHelper.USER_TYPE_EMPLOYEE)
            val userInfo = RongUserInfoManager.getInstance().getUserInfo(rongUserId)
            ImRongHelper.getInstance().startConversation(activity, Conversation.ConversationType.PRIVATE, rongUserId, if (userInfo == null) consultants.name else userInfo.name, null)
        }
    }

    /**
     * Inflating against the list gives the footer proper layout params; `attachToRoot` is false
     * because the adapter adds it itself.
     */
    private fun createFooter(view: ViewGroup? = null): View {
        return LayoutInflater.from(activity).inflate(R.layout.home_footer_layout, view, false)
    }

    /**
     * When the permission is already granted, location starts at once; otherwise the answer
     * arrives in `onRequestPermissionsResult`.
     */
    private fun checkPermission() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation()
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), requestLocationPermissionCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // `firstOrNull` covers an empty result array, for example a cancelled dialog; on denial
        // the house panel is left as it was.
        if (requestCode == requestLocationPermissionCode && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startLocation()
        }
    }

    // Uses the user's saved house if there is one, otherwise looks the house up by current location
    private fun startLocation() {
        val user = activity?.getOwnerUser()
        // A saved house skips the location request completely.
        if (user?.houseEntity == null) {
            locationProvider.initProvider(context)
            locationProvider.getBestLocation(object : LocationProvider.LocationGetListener {
                override fun getLocationInfo(location: Location?) {
                    if (location != null) {
                        // The fix is also stored on the user object, when there is a user.
                        user?.longitude = location.longitude.toString()
                        user?.latitude = location.latitude.toString()
                        // Sends "longitude,latitude", e.g. a fix at lat 39.9, lon 116.4 gives
                        // "116.4,39.9".
                        discoverViewModel.queryHouseByLatlng(StringBuilder().append(location.longitude).append(",").append(location.latitude).toString())
                        // Unregistering after the first usable fix makes the lookup run once; null
                        // fixes leave the listener registered.
                        locationProvider.unregisterLocationUpdaterListener()
                    }
                }
            })
        } else {
            // Wraps the saved house as a successful result, so it goes through the same observer
            // path as a network answer; `postValue` delivers it on the main thread.
            discoverViewModel.defaultHouseModel.postValue(HttpResult(Constants.RESPONSE_OK, "", user.houseEntity))
        }
    }

    private fun toMapNav(dlat: String, dlon: String, dname: String) {
        locationProvider.initProvider(context)
        locationProvider.getBestLocation(object : LocationProvider.LocationGetListener {
            override fun getLocationInfo(location: Location?) {
                if (location != null) {
                    // A fix that arrives after the activity is destroyed does not launch
                    // navigation, but the listener is still unregistered below.
                    if (activity?.isDestroyed == false) {
                        // The origin is the current fix with an empty name, and the destination
                        // strings are parsed to doubles here.
                        MapNavUtils.toMapNav(activity, location.latitude, location.longitude, "", dlat.toDouble(), dlon.toDouble(), dname)
                    }
                    // Navigation starts once, from the first fix.
                    locationProvider.unregisterLocationUpdaterListener()
                }
            }
        })
    }

}
