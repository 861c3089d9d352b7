/*
 * Shows an invitation pass: the guest name and house come from the intent, and the "id" extra is
 * drawn as a 480×480 QR code. The same bitmap is reused for sharing, so the shared image matches
 * the one on screen.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.helper.ShareHelper
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.activity_visitor_code.*

//通行码
class VisitorCodeActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_visitor_code
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener { finish() }
        val house = intent.getParcelableExtra<HouseEntity>("house")
        val name = intent.getStringExtra("name")
        tv_name.text = "我邀请了\n$name"
        // The location line joins property, building, unit and house code with no separators.
        tv_house.text = "${house?.propertyName}${house?.buildingName}${house?.unitName}${house?.code}"
        // A missing id falls back to an empty string, so createImage always gets a non-null input.
        val id = intent.getStringExtra("id") ?: ""
        val bitmap = CodeUtils.createImage(id, 480, 480, null)
        iv_code.setImageBitmap(bitmap)
        iv_share.setOnClickListener {
            val dialog = ShareDialog.newInstance(true)
            // Only choice 0 (WeChat) is handled; any other option picked in the share dialog does
            // nothing.
            dialog.setCallback {
                when (it) {
                    0 -> {/*微信*/
                        ShareHelper.shareToWeiXinFriend(this@VisitorCodeActivity
                                , bitmap)
                    }
                }
            }
            dialog.showDialog(supportFragmentManager)
        }
    }
}
