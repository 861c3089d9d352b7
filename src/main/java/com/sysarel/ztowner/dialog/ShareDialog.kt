/*
 * Presents a bottom sheet with share targets and reports the choice through the lambda given to
 * setCallback: 0 for tv_weixin, 1 for tv_timeline. newInstance stores an onlyFriend flag in the
 * arguments, and when it is true the timeline row is hidden, so only 0 can be reported. The
 * callback is held in a plain field and not in the arguments, so a recreated instance starts with
 * none.
 */
package com.sysarel.ztowner.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.ztowner.R

class ShareDialog : BaseDialog() {

    /**
     * Stays null until setCallback is called, in which case a tap only dismisses.
     */
    private var callback: ((Int) -> Unit)? = null

    companion object {
        fun newInstance(): ShareDialog {
            // Defaults to showing both share targets.
            return newInstance(false)
        }

        fun newInstance(onlyFriend: Boolean): ShareDialog {
            val dialog = ShareDialog()
            val bundle = Bundle()
            bundle.putBoolean("onlyFriend", onlyFriend)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_share
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val win = dialog.window!!
        val lp = win.attributes
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.BottomSheetStyle
        win.attributes = lp
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismissDialog()
        }
        findViewById<View>(R.id.tv_weixin)?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }
        findViewById<View>(R.id.tv_timeline)?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
        // Bundle.getBoolean returns false for a missing key, so a dialog built without the flag
        // shows both rows.
        arguments?.run {
            if (getBoolean("onlyFriend")) {
                findViewById<View>(R.id.tv_timeline)?.visibility = View.GONE
            }
        }
    }

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

}
