/*
 * Modal notice with a single button. newInstance stores the title, content and button text in
 * arguments, and onActivityCreated puts them into the views. The button runs an optional callback
 * and then closes the dialog. Back and outside touches are blocked, so the button is the only way
 * out.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

class TipDialog : BaseDialog() {
    companion object {
        fun newInstance(content: CharSequence, ok: CharSequence): TipDialog {
            // Content-only form that delegates with an empty title.
            return newInstance("", content, ok)
        }

        fun newInstance(title: CharSequence, content: CharSequence, ok: CharSequence): TipDialog {
            val instance = TipDialog()
            val args = Bundle()
            args.putCharSequence("title", title)
            args.putCharSequence("content", content)
            args.putCharSequence("ok", ok)
            instance.arguments = args
            return instance
        }
    }

    /**
     * Held only in memory; if it is never set, the button just dismisses the dialog.
     */
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_tip

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val title = findViewById<TextView>(R.id.tv_title)
        title?.text = arguments?.getCharSequence("title")

        val tvContent = findViewById<TextView>(R.id.tv_content)
        val tvOk = findViewById<TextView>(R.id.tv_ok)
        tvContent?.text = arguments?.getCharSequence("content")
        tvOk?.text = arguments?.getCharSequence("ok")
        // ScrollingMovementMethod lets content taller than the TextView be scrolled inside it.
        tvContent?.movementMethod = ScrollingMovementMethod.getInstance()

        tvOk?.setOnClickListener {
            callback?.invoke()
            dismissDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Consumes the back key by returning true, so the dialog stays up until the button is
        // pressed.
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        return dialog
    }
}
