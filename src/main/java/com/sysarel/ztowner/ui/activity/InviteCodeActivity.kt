/*
 * Builds a link to the server's shareRegistration page that carries the current user's id, shows
 * it as a QR code, and lets the user share the same link to WeChat. The toolbar back button closes
 * the screen, and the records text opens InviteRecordActivity. Sharing opens ShareDialog, and its
 * callback chooses the target.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.dialog.ShareDialog
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.helper.ShareHelper
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.android.synthetic.main.activity_invite_code.*
import org.jetbrains.anko.startActivity

class InviteCodeActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_invite_code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        tv_invite_records.setOnClickListener {
            startActivity<InviteRecordActivity>()
        }
        // If getOwnerUser() returns null, StringBuilder.append writes the text "null", so the link
        // ends in "?id=null".
        val url = StringBuilder().apply {
            append(com.sysarel.zhongtian.BuildConfig.SERVER_URL + "base/shareRegistration")
            append("?id=")
            append(this@InviteCodeActivity.getOwnerUser()?.id)
        }.toString()
        // The QR code is 480 by 480 pixels and encodes the same url string that is shared, so
        // scanning the code and opening the shared link lead to one address.
        iv_code.setImageBitmap(CodeUtils.createImage(url, 480, 480, null))
        tv_share.setOnClickListener {
            val dialog = ShareDialog.newInstance()
            // 0: share to a WeChat friend, 1: share to the WeChat timeline
            dialog.setCallback {
                // A callback value other than 0 or 1 does nothing, because this when has no else
                // branch.
                when (it) {
                    0 -> ShareHelper.shareToWeiXinFriend(
                            this@InviteCodeActivity,
                            "分享链接，邀请好友使用示例家园~",
                            "邀请好友成功注册，您将获取500积分",
                            url
                    )
                    1 -> ShareHelper.shareToWeiXinTimeline(
                            this@InviteCodeActivity,
                            "分享链接，邀请好友使用示例家园~",
                            "邀请好友成功注册，您将获取500积分",
                            url
                    )
                }
            }
            dialog.showDialog(supportFragmentManager)
        }
    }
}
