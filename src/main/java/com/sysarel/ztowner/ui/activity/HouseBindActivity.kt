/*
 * Binds the account to a house, as the owner or, when the intent flag isBindRelative is set, as a
 * relative. A tap on submit checks the name and phone fields, shows the loading state and asks
 * HouseViewModel to bind. The answer comes back through bindHouseModel, whose observer clears the
 * loading state and then either opens the next screen and closes this one or shows the server
 * message.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseInfoEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.viewmodel.HouseViewModel

import kotlinx.android.synthetic.main.activity_house_bind.*

import org.jetbrains.anko.startActivity

class HouseBindActivity : BaseActivity() {
    /**
     * Null when no "data" parcel was passed; the header texts then stay empty and the bind is sent
     * with an empty id.
     */
    private val houseInfo: HouseInfoEntity? by lazy {
        intent.getParcelableExtra<HouseInfoEntity>("data")
    }
    private val houseViewModel: HouseViewModel by lazy {
        ViewModelProviders.of(this).get(HouseViewModel::class.java)
    }
    private val isBindRelative : Boolean by lazy {
        intent.getBooleanExtra("isBindRelative", false)
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_house_bind
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }

        tv_house_title.text = houseInfo?.communityStr
        tv_house_content.text = houseInfo?.buildingStr
        tv_submit.setOnClickListener {
            // The name is checked before the phone, so each tap reports only the first missing
            // field.
            if(tv_name.text.isNullOrEmpty()){
                Toast.makeText(this, R.string.input_real_name, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if(tv_tel.text.isNullOrEmpty()){
                Toast.makeText(this, R.string.input_tel_number, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            showLoading()
            // The last argument is the bind type: 2 for a relative, 1 for the owner.
            houseViewModel.bindHouse(houseInfo?.data?.id ?: "", tv_name.text.toString(), tv_tel.text.toString(), if(isBindRelative) 2 else 1)
        }
        if(isBindRelative){
            tv_identity.text = "亲属"
        }else{
            tv_identity.text = "业主"
            // In owner mode, name and phone are prefilled from the stored user when there is one.
            val user = getOwnerUser()
            tv_name.setText(user?.name)
            tv_tel.setText(user?.phone)
            // phone can only be edited when the user has none on record
            tv_tel.isEnabled = user?.phone.isNullOrEmpty()
        }

        houseViewModel.bindHouseModel.observe(this, Observer<HttpResult<String>> {
            dismissLoading()
            if(it.status == Constants.RESPONSE_OK){
                if(isBindRelative){
                    // Relatives go on to HouseInfoActivity with isCheck true and the same house;
                    // owners go to MyHouseActivity.
                    startActivity<HouseInfoActivity>("isCheck" to true, "house" to houseInfo)
                }else{
                    startActivity<MyHouseActivity>()
                }
                finish()

            }else{
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
