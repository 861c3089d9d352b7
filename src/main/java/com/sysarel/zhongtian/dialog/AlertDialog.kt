package com.sysarel.zhongtian.dialog

import android.os.Bundle
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * Two-button question; the callback gets 0 for cancel and 1 for ok. A forced dialog cannot be
 * dismissed by back or an outside touch.
 */
class AlertDialog : BaseDialog() {
    companion object {
        fun newInstance(
            title: CharSequence, content: CharSequence, cancel: CharSequence, ok: CharSequence,
            force: Boolean = false
        ): AlertDialog {
            val instance = AlertDialog()
            val args = Bundle()
            args.putCharSequence("title", title)
            args.putCharSequence("content", content)
            args.putCharSequence("cancel", cancel)
            args.putCharSequence("ok", ok)
            instance.arguments = args
            instance.isCancelable = !force
            return instance
        }
    }

    @set:JvmName("assignCallback")
    var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_policy

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<TextView>(R.id.tv_title)?.text = arguments?.getCharSequence("title")
        findViewById<TextView>(R.id.tv_content)?.text = arguments?.getCharSequence("content")
        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvOk = findViewById<TextView>(R.id.tv_ok)
        tvCancel?.text = arguments?.getCharSequence("cancel")
        tvOk?.text = arguments?.getCharSequence("ok")
        tvCancel?.setOnClickListener {
            callback?.invoke(0)
            dismissDialog()
        }
        tvOk?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
    }
}
