/*
 * Modal dialog that shows a title, a body that can hold links, and two buttons. All of their texts
 * come from the arguments. It reports which button was pressed through a callback. Outside touches
 * and the back key are both blocked, so only the buttons can close it.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class PolicyDialog : BaseDialog() {
    companion object {
        /**
         * Takes CharSequence rather than String, so styled or span-bearing text keeps its
         * formatting when it is read back.
         */
        fun newInstance(title: CharSequence, content: CharSequence,cancel:CharSequence,ok:CharSequence): PolicyDialog {
            val instance = PolicyDialog()
            val args = Bundle()
            args.putCharSequence("title", title)
            args.putCharSequence("content", content)
            args.putCharSequence("cancel", cancel)
            args.putCharSequence("ok", ok)
            instance.arguments = args
            return instance
        }
    }

    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_policy

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val title = findViewById<TextView>(R.id.tv_title)
        // A missing entry yields null, which leaves the view empty.
        title?.text = arguments?.getCharSequence("title")

        val tvContent = findViewById<TextView>(R.id.tv_content)
        tvContent?.text = arguments?.getCharSequence("content")
        // LinkMovementMethod makes clickable spans in the content respond to taps.
        tvContent?.movementMethod = LinkMovementMethod.getInstance()

        val tvCancel = findViewById<TextView>(R.id.tv_cancel)
        val tvOk = findViewById<TextView>(R.id.tv_ok)
        tvCancel?.text = arguments?.getCharSequence("cancel")
        tvOk?.text = arguments?.getCharSequence("ok")

        tvCancel?.setOnClickListener {
            // Cancel reports 0 and ok reports 1; the callback runs before dismissDialog.
            callback?.invoke(0)
            dismissDialog()
        }

        tvOk?.setOnClickListener {
            callback?.invoke(1)
            dismissDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true for KEYCODE_BACK consumes the key, so back never reaches the dialog's
        // cancel handling; other keys pass through.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        return dialog
    }
}
