/*
 * Shows a paged list of communities for a city code and lets the user pick one. The city code
 * starts at a fixed default. It is replaced either by a reverse-geocoded location, once fine
 * location permission is held, or by a city chosen in CityActivity. Each change calls autoRefresh,
 * whose refresh listener resets page to 1 and queries houseViewModel. The shared page field tells
 * the communitiesModel observer whether a result replaces the adapter data or is appended to it.
 * Tapping a community opens HousePickerActivity with it and closes this screen.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.LocationProvider
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.adapter.CommunityAdapter
import com.sysarel.ztowner.entity.CityEntity
import com.sysarel.ztowner.entity.SimpleMapEntity
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class CommunityActivity : BaseActivity() {

    /**
     * One adapter instance is used by the RecyclerView, the result observer and the click
     * listener, which reads its data list by position.
     */
    private val communityAdapter by lazy { CommunityAdapter() }

    /**
     * The two request codes must differ so onActivityResult and onRequestPermissionsResult can
     * tell their own requests apart.
     */
    private val requestPickCityCode = 0x01
    private val requestLocationPermissionCode = 0x02

    private val locationProvider by lazy { LocationProvider() }

    private val houseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }

    /**
     * The page last requested. The listeners set it before each query, and the observer reads it
     * to choose between replacing and appending.
     */
    private var page = 1

    /**
     * The city code sent with every community query. It is overwritten by the geocode observer or
     * by the city picker result.
     */
    private var cityCode = "510100"


    override fun getLayoutResId(): Int = R.layout.activity_community

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val simpleToolBar = findViewById<SimpleToolbar>(R.id.simpleToolbar)
        simpleToolBar.setNavigationOnClickListener {
            finish()
        }
        val rvCommunity = findViewById<RecyclerView>(R.id.rv_community)
        rvCommunity.adapter = communityAdapter
        rvCommunity.layoutManager = LinearLayoutManager(rvCommunity.context)


        val tvCity = findViewById<TextView>(R.id.tv_city)
        tvCity.setOnClickListener {
            startActivityForResult<CityActivity>(requestPickCityCode)
        }

        // Passes the tapped entity under the key "data", then finishes so going back from the
        // picker skips this list.
        communityAdapter.setOnItemClickListener { _, _, position ->
            startActivity<HousePickerActivity>("data" to communityAdapter.data[position])
            finish()
        }


        // If the permission is already granted, location starts now. Otherwise it starts from
        // onRequestPermissionsResult, and only when the user grants it.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), requestLocationPermissionCode)
        }

        // Only status "1" together with infocode "10000" counts as success. Only then are the city
        // label and cityCode updated and a refresh started.
        houseViewModel.cityModel.observe(this, Observer {
            if (it.status == "1") {
                if (it.infocode == "10000") {
                    val tvCity: TextView = findViewById(R.id.tv_city)
                    // A city shown as "[...]" (empty list) means a municipality; use the province instead
                    tvCity.text = (if (it.regeocode.addressComponent.city.toString().startsWith("[")) {
                        it.regeocode.addressComponent.province
                    } else {
                        it.regeocode.addressComponent.city
                    }).toString()
                    // Replaces the last two characters of adcode with "00". For example, adcode
                    // 123456 becomes 123400.
                    cityCode = StringBuilder(it.regeocode.addressComponent.adcode.toString()).replace(it.regeocode.addressComponent.adcode.toString().length - 2, it.regeocode.addressComponent.adcode.toString().length, "00").toString()
                    // This triggers the refresh listener, which resets page and queries with the
                    // new cityCode.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
                } else {
                    Toast.makeText(this, "AMap error code = ${it.infocode}", Toast.LENGTH_SHORT).show()
                }
            } else {
                Log.e("Location", it.info)
            }
        })

        houseViewModel.communitiesModel.observe(this, Observer<HttpResult<List<SimpleMapEntity>>> {
            if (it.status == Constants.RESPONSE_OK) {
                if (page == 1) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(true)
                    communityAdapter.setNewData(it.data)
                    // A page shorter than PAGE_SIZE marks the end of the list, and null data
                    // counts as 0, so load-more is disabled.
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefreshWithNoMoreData()
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(true)
                    // Null data appends nothing but still finishes the load.
                    communityAdapter.addData(it.data ?: emptyList())
                    if ((it.data?.size ?: 0) < Constants.PAGE_SIZE) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                // A failed refresh leaves page at 1. A failed load-more steps page back, so the
                // next load-more asks for the same page again.
                if (page == 1) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore(false)
                    --page
                }
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            page = 1
            houseViewModel.communites(cityCode, page, Constants.PAGE_SIZE)
        }

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // The page is incremented before the request, and the observer undoes this on failure.
            page ++
            houseViewModel.communites(cityCode, page, Constants.PAGE_SIZE)
        }
    }

    /**
     * The first non-null fix starts reverse-geocoding and unregisters the listener, so geocoding
     * runs once. Null fixes are ignored and the listener stays registered.
     */
    private fun startLocation() {
        locationProvider.initProvider(this)
        locationProvider.getBestLocation(object : LocationProvider.LocationGetListener {
            override fun getLocationInfo(loc: Location?) {
                if (loc != null) {
                    houseViewModel.cityCode(loc.latitude, loc.longitude)
                    locationProvider.unregisterLocationUpdaterListener()
                }
            }
        })
    }

    /**
     * Only an OK result from the city picker that carries a CityEntity under "data" changes the
     * city. A cancelled pick or a missing extra leaves everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestPickCityCode && resultCode == Activity.RESULT_OK) {
            val city: CityEntity? = data?.getParcelableExtra("data")
            city?.let {
                cityCode = city.code
                val tvCity = findViewById<TextView>(R.id.tv_city)
                tvCity.text = city.name
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }
    }

    /**
     * Only the first grant result is checked, because a single permission was requested. If it is
     * denied, the default city code stays and nothing loads until the user picks a city or pulls
     * to refresh.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == requestLocationPermissionCode) {
            val result = grantResults.firstOrNull()
            if (result != null && result == PackageManager.PERMISSION_GRANTED) {
                startLocation()
            }
        }
    }

    /**
     * Removes the location listener in case no non-null fix arrived, because startLocation
     * unregisters only after receiving one.
     */
    override fun onDestroy() {
        locationProvider.unregisterLocationUpdaterListener()
        super.onDestroy()
    }

}
