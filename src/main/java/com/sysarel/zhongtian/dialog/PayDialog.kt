/*
 * Bottom-anchored dialog that lets the user pick one of two options and reports the choice as an
 * integer through a callback. onCreateDialog places the window at the bottom with its animation
 * style, and onActivityCreated wires up the three buttons. Every button closes the dialog.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class PayDialog : BaseDialog() {
    companion object {
        fun newInstance(title: String = ""): PayDialog {
            val instance = PayDialog()
            val args = Bundle()
            args.putString("title", title)
            instance.arguments = args
            return instance
        }
    }

    /**
     * Not stored in arguments, so each new instance needs setCallback; if it is unset, the buttons
     * still dismiss the dialog.
     */
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_pay

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.apply {
            val attributes = attributes
            attributes.gravity = Gravity.BOTTOM
            attributes.windowAnimations = R.style.BottomSheetStyle
            // Writing the attributes back is what applies the changed gravity and animation to the
            // window.
            this.attributes = attributes
        }
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            dismissDialog()
        }

        findViewById<View>(R.id.tv_wx)?.setOnClickListener {
            // tv_wx reports 0 and tv_zfb reports 1, each before the dialog is dismissed.
            callback?.invoke(0)
            dismissDialog()
        }

        findViewById<View>(R.id.tv_zfb)?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
    }
}
