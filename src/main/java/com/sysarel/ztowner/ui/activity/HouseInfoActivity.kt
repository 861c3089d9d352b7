/*
 * Shows one house in one of two modes, chosen by the isCheck extra. In check mode the
 * HouseInfoEntity arrives in the intent, its community and building text are shown at once, and
 * HouseCheckFragment gets the entity's data id. Otherwise HouseRelativeFragment is loaded for
 * houseId, and the header stays empty until showHouseInfo supplies the entity. Tapping tv_check
 * then reopens this same activity in check mode with that stored entity.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseInfoEntity
import com.sysarel.ztowner.ui.fragment.HouseCheckFragment
import com.sysarel.ztowner.ui.fragment.HouseRelativeFragment
import kotlinx.android.synthetic.main.activity_house_info.*
import org.jetbrains.anko.startActivity

class HouseInfoActivity : BaseActivity() {

    private val isCheck by lazy {
        intent.getBooleanExtra("isCheck", false)
    }

    private val houseId by lazy {
        // A missing extra becomes an empty string. Because the value is lazy, it is only read in
        // the non-check branch.
        intent.getStringExtra("houseId") ?: ""
    }

    private var houseInfo: HouseInfoEntity? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_house_info
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        if (isCheck) {
            simpleToolbar.setText("审核详情")
            houseInfo = intent.getParcelableExtra("house")
            tv_house_title.text = houseInfo?.communityStr
            tv_house_content.text = houseInfo?.buildingStr
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    HouseCheckFragment.newInstance(houseInfo?.data?.id)
                )
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container,
                    HouseRelativeFragment.newInstance(houseId)
                )
                .commit()
            // Passes whatever showHouseInfo last stored, so the check screen receives the entity
            // shown in the header.
            tv_check.setOnClickListener {
                startActivity<HouseInfoActivity>(
                    "isCheck" to true,
                    "house" to houseInfo
                )
            }
        }
    }

    fun showHouseInfo(houseInfo: HouseInfoEntity) {
        this.houseInfo = houseInfo
        tv_house_title.text = houseInfo.communityStr
        tv_house_content.text = houseInfo.buildingStr
        // The check button appears only once an entity has been shown, and never in check mode,
        // where this screen is already the check view.
        if (!isCheck) {
            tv_check.visibility = View.VISIBLE
        }
    }
}
