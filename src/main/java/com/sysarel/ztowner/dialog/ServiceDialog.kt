/*
 * Shows a bottom-anchored sheet with up to two support phone numbers. newInstance passes the
 * numbers in the argument bundle, and the lazy properties shopPhone and platformPhone read them
 * back. onCreateDialog pins the window to the bottom with a slide style. onActivityCreated fills
 * the two rows and hides any row whose number is empty. Tapping a row opens the dialer with that
 * number and closes the sheet.
 */
package com.sysarel.ztowner.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.ztowner.R

class ServiceDialog : BaseDialog() {

    /**
     * Falls back to an empty string when arguments or the key is missing; onActivityCreated treats
     * empty as "hide this row".
     */
    private val shopPhone by lazy {
        arguments?.getString("shopPhone") ?: ""
    }

    private val platformPhone by lazy {
        arguments?.getString("platformPhone") ?: ""
    }

    companion object {

        fun newInstance(
            shopPhone: String,
            platformPhone: String
        ): ServiceDialog {
            // The numbers travel in arguments rather than fields so a recreated fragment can still
            // read them.
            val dialog = ServiceDialog()
            val bundle = Bundle()
            bundle.putString("shopPhone", shopPhone)
            bundle.putString("platformPhone", platformPhone)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_service
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val win = dialog.window!!
        val lp = win.attributes
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomSheetStyle
        // Writing lp back through win.attributes is what makes the window apply the new gravity
        // and animation.
        win.attributes = lp
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<View>(R.id.tv_cancel)?.setOnClickListener {
            dismissDialog()
        }
        val tv_shop = findViewById<TextView>(R.id.tv_shop)
        val tv_platform = findViewById<TextView>(R.id.tv_platform)
        // An empty number hides the row, but its click listener is still attached below.
        if (shopPhone.isEmpty()) {
            tv_shop?.visibility = View.GONE
        } else {
            tv_shop?.text = String.format("店铺客服 %s", shopPhone)
        }
        if (platformPhone.isEmpty()) {
            tv_platform?.visibility = View.GONE
        } else {
            tv_platform?.text = String.format("平台客服 %s", platformPhone)
        }
        tv_shop?.setOnClickListener {
            // Hyphens are stripped before building the URI, so "400-123-4567" becomes
            // tel:4001234567; ACTION_DIAL only prefills the dialer and places no call.
            val data = Uri.parse("tel:" + shopPhone.replace("-", ""))
            val intent = Intent(Intent.ACTION_DIAL, data)
            startActivity(intent)
            dismissDialog()
        }
        tv_platform?.setOnClickListener {
            val data = Uri.parse("tel:" + platformPhone.replace("-", ""))
            val intent = Intent(Intent.ACTION_DIAL, data)
            startActivity(intent)
            dismissDialog()
        }
    }

}
