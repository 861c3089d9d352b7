/*
 * Dialog anchored to the bottom of the screen that offers two map apps for navigating to a named
 * location. newInstance packs latitude, longitude and name into the arguments. The fields read
 * these lazily on first use. Each map button passes them to its MapUtils method and then closes
 * the dialog, while cancel closes it without launching anything.
 */
package com.sysarel.ztowner.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.ztowner.R
import com.sysarel.ztowner.helper.MapUtils

class GuideDialog : BaseDialog() {
    override fun getLayoutResId(): Int {
        return R.layout.dialog_service
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)

        dialog.window!!.let {
            it.attributes.let { attr ->
                //设置Dialog显示的位置为底部
                attr.gravity = Gravity.BOTTOM
                //设置Dialog弹出动画
                attr.windowAnimations = R.style.BottomSheetStyle
                // Writing the attributes back through the setter notifies the window of the
                // changed gravity and animation.
                it.attributes = attr
            }
        }
        return dialog
    }

    /**
     * Without arguments, for example when the dialog is built with the constructor instead of
     * newInstance, the name is empty and both coordinates are 0.0.
     */
    private val name: String by lazy {
        arguments?.getString("name") ?: ""
    }

    private val lat: Double by lazy {
        arguments?.getDouble("lat") ?: 0.0
    }

    private val lon: Double by lazy {
        arguments?.getDouble("lon") ?: 0.0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<View>(R.id.tv_cancel)?.setOnClickListener {
            dismissDialog()
        }

        val tv_shop = findViewById<TextView>(R.id.tv_shop)
        val tv_platform = findViewById<TextView>(R.id.tv_platform)
        val mapUtils = MapUtils.getInstans()
        tv_shop?.text = "百度地图"
        tv_platform?.text = "高德地图"

        tv_shop?.setOnClickListener {
            mapUtils.baiduMap(requireContext(),lat,lon,name)
            // Dismissal that tolerates state loss, so closing still works if the activity has
            // already saved its state while the map app opens.
            dismissAllowingStateLoss()
        }

        tv_platform?.setOnClickListener {
            mapUtils.gaodeMap(requireContext(),lat,lon,name)
            dismissAllowingStateLoss()
        }

    }

    companion object{
        fun newInstance(
            lat:Double,
            lon: Double,
            name:String
        ):GuideDialog{
            val mDialog = GuideDialog()
            val bundle = Bundle()
            bundle.putDouble("lat",lat)
            bundle.putDouble("lon",lon)
            bundle.putString("name",name)
            mDialog.arguments = bundle
            return mDialog
        }
    }
}
