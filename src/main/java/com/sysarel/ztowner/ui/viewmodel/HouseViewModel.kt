/*
 * Wraps house-related calls on the owner server so screens can observe their results. Each method
 * builds a call on OwnerApp.instance.ownerServer and passes it with a subscriber to the inherited
 * request. The subscriber's callback writes the result into that query's MutableLiveData field,
 * which is created lazily on first access. Each field keeps only the latest result, so a repeated
 * call replaces the earlier value.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RxTSubscriber
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.GeoCodeResponse
import com.sysarel.ztowner.entity.HouseCheckEntity
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.entity.HouseRelativeEntityNew
import com.sysarel.ztowner.entity.SimpleMapEntity

import java.math.BigDecimal
import java.math.RoundingMode

class HouseViewModel : BaseViewModel() {

  //根据经纬度获取城市编号
  val cityModel by lazy { MutableLiveData<GeoCodeResponse>() }
  fun cityCode(lat: Double, lng: Double) {
    // The location is sent as "lng,lat", longitude first. Each value is rounded HALF_UP to six
    // decimals, and toPlainString keeps exponent notation out. For example, lat 31.2304167 and lng
    // 121.4737 become "121.473700,31.230417".
    val call = OwnerApp.instance.ownerServer.cityCodeByLocation(
      BigDecimal.valueOf(lng)
        .setScale(6,RoundingMode.HALF_UP)
        .toPlainString() +
          "," +
          BigDecimal.valueOf(lat)
            .setScale(6, RoundingMode.HALF_UP)
            .toPlainString(),
      "YOUR_GEOCODE_API_KEY"
    )

    request(call, object : RxTSubscriber<GeoCodeResponse>() {

      // The geocode response is published as is, even when it is null.
      override fun onSuccess(msg: String, data: GeoCodeResponse?) {
        super.onSuccess(msg, data)
        cityModel.value = data
      }

      // A failure only logs msg, so cityModel keeps its previous value and observers receive
      // nothing.
      override fun onFailure(code: Int, msg: String) {
        super.onFailure(code, msg)
        Log.e("====", msg)
      }
    })

  }

  //查看用户的房屋
  val housesModel by lazy { MutableLiveData<HttpResult<List<HouseEntity>>>() }
  /**
   * isPick picks houses() when true and allHouses() otherwise. Both results go to the same
   * housesModel.
   */
  fun houses(isPick:Boolean) {
    //获取用户拥有的房屋
    val call =if (isPick) OwnerApp.instance.ownerServer.houses()else OwnerApp.instance.ownerServer.allHouses()
    // The whole HttpResult is forwarded, not just its list. Observers must check it themselves.
    request(call, SimpleSubscriber<List<HouseEntity>>().apply {
      callback {
        // Assigning value directly is allowed only on the main thread.
        housesModel.value = it
      }
    })
  }

  //区县下的小区
  val communitiesModel by lazy { MutableLiveData<HttpResult<List<SimpleMapEntity>>>() }
  /**
   * cityCode, page and size are passed through unchanged. Each page replaces the previous one in
   * communitiesModel rather than being appended.
   */
  fun communites(cityCode: String, page: Int, size: Int){
    val call = OwnerApp.instance.ownerServer.communities(cityCode,page,size)
    request(call,  SimpleSubscriber<List<SimpleMapEntity>>().apply {
      callback {
        communitiesModel.value = it
      }
    })
  }

  //查询下一级区域或者楼栋信息
  val simpleMapModel by lazy { MutableLiveData<HttpResult<List<SimpleMapEntity>>>() }
  fun getSimpleMapByParent(dataType: Int, pid: String) {
    val call = OwnerApp.instance.ownerServer.getSimpleMaps(dataType, pid)
    request(call, SimpleSubscriber<List<SimpleMapEntity>>().apply {
      callback {
        simpleMapModel.value = it
      }
    })
  }

  //绑定房屋
  val bindHouseModel by lazy { MutableLiveData<HttpResult<String>>() }
  fun bindHouse(
    id: String,
    name: String,
    phone: String, type: Int
  ){

    val call =OwnerApp.instance.ownerServer.bindHouse(id,name,phone,type)
    // The HttpResult is forwarded whether or not the bind succeeds, so observers must check it.
    request(call, SimpleSubscriber<String>().apply {
      callback {
        bindHouseModel.value = it
      }
    })
  }

  //查询房屋申请记录
  val applyRecordModel by lazy { MutableLiveData<HttpResult<List<HouseCheckEntity>>>() }
  fun queryApplyRecords(houseId:String){
    request(
      OwnerApp.instance.ownerServer.queryHouseApplyByHouseId(houseId),
      SimpleSubscriber<List<HouseCheckEntity>>().apply {
        callback {
          applyRecordModel.value = it
        }
      }
    )
  }

  //查询房屋关联信息
  val relativeModel by lazy { MutableLiveData<HttpResult<HouseRelativeEntityNew>>() }
  fun queryRelatives(houseId:String){
    request(
      OwnerApp.instance.ownerServer.queryRelativeByHouseId(housesId = houseId),
      SimpleSubscriber<HouseRelativeEntityNew>().apply {
        callback {
          relativeModel.value = it
        }
      }
    )
  }
}
