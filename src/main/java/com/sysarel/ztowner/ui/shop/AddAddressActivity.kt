/*
 * A form screen for creating a new recipient address or editing an existing one, chosen by whether
 * an AddressBean arrives in the intent. Province and city are picked from popups filled by
 * ShopOrderViewModel requests, whose LiveData results come back through the observers registered
 * in onCreate. Save checks each field, joins province, city and detail with single spaces, and
 * sends either an insert or an edit. A successful result sets RESULT_OK and closes the screen.
 */
package com.sysarel.ztowner.ui.shop

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.CityPopupWindow
import com.sysarel.ztowner.entity.AddressBean
import com.sysarel.ztowner.entity.CityBean
import com.sysarel.ztowner.ui.viewmodel.ShopOrderViewModel
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity() {
    private val shopOrderViewModel by lazy { ViewModelProviders.of(this).get(ShopOrderViewModel::class.java) }
    // Read lazily from the "address" extra. Null means a new address, and non-null puts the screen
    // in edit mode.
    private val address by lazy { intent.getSerializableExtra("address") }
    // Zero means insert. The edit branch sets it to the bean's id, and save then calls
    // editUserAddress instead.
    var addressId = 0

    override fun getLayoutResId(): Int = R.layout.activity_add_address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        if (address != null) {
            val addressBean = address as AddressBean
            et_name.setText(addressBean.recipientName)
            et_phone.setText(addressBean.recipientPhone)
            // stored as "province city detail"; the detail part may itself contain spaces
            val split = addressBean.address.split(" ", limit = 3)
            tv_provence.text = split[0]
            tv_city.text = split[1]
            et_address.setText(split[2])
            addressId = addressBean.id
        }
        tv_provence.setOnClickListener {
            // The province list is fetched once and kept. Later taps reuse it, which is why the
            // provinceModel observer appends without clearing.
            if (province.isEmpty()) {
                showLoading()
                shopOrderViewModel.getAddress()
            } else {
                showCityPop()
            }

        }
        // When an address is prefilled, provinceId is still 0 here until a province is picked from
        // the popup. So the first tap on city shows the province prompt.
        tv_city.setOnClickListener {
            if (provinceId != 0) {
                showLoading()
                shopOrderViewModel.getAddress(provinceId)
            } else {
                Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show()
            }
        }
        tv_save.setOnClickListener {
            val name = et_name.text.toString()
            if (name.isEmpty()) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (phone.length != 11 || !phone.startsWith("1")) {
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val provence = tv_provence.text.toString()
            if (provence.isEmpty()) {
                Toast.makeText(this, "请选择省份", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val city = tv_city.text.toString()
            if (city.isEmpty()) {
                Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val address = et_address.text.toString()
            if (address.isEmpty()) {
                Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (addressId == 0)
                // This must produce the same space-joined format that onCreate splits when it
                // loads an address for editing.
                shopOrderViewModel.insertUserAddress("$provence $city $address", name, phone)
            else
                shopOrderViewModel.editUserAddress(addressId, "$provence $city $address", name, phone)
        }
        // The screen closes only on RESPONSE_OK, so after a failure the form stays filled and save
        // can be tapped again.
        shopOrderViewModel.addModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                Toast.makeText(this, it.msg ?: "添加失败", Toast.LENGTH_SHORT).show()
            }
        })
        shopOrderViewModel.provinceModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                province.addAll(it.data ?: emptyList())
                showCityPop()
            } else {
                Toast.makeText(this, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
            }
        })
        shopOrderViewModel.cityModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // Cleared first because each response holds the cities of the currently chosen
                // province, and they replace the previous province's list.
                city.clear()
                city.addAll(it.data ?: emptyList())
                showCityPop(false)
            } else {
                Toast.makeText(this, it.msg ?: "获取失败", Toast.LENGTH_SHORT).show()
            }
        })
    }

    var provinceId = 0
    private val province = arrayListOf<CityBean>()
    private val city = arrayListOf<CityBean>()
    // A new popup is built on every call. The flag chooses both the list shown and the view it
    // drops down from.
    private fun showCityPop(isProvince: Boolean = true) {
        val cityPopup = CityPopupWindow(this, if (isProvince) province else city)
        cityPopup.setCallback(object : CityPopupWindow.OnChooseCallback {
            override fun onChoose(id: String, name: String) {
                if (isProvince) {
                    // The id comes from the popup as a String and is parsed here; city requests
                    // are keyed by this value.
                    provinceId = id.toInt()
                    tv_provence.text = name
                    // Choosing a province empties the city, so a city from the previous province
                    // cannot be saved with the new one.
                    tv_city.text = ""
                } else {
                    tv_city.text = name
                }

            }
        })
        // The x offset of -60 moves the popup left of the anchor's left edge.
        cityPopup.showAsDropDown(if (isProvince) tv_provence else tv_city, -60, 0)
    }
}
