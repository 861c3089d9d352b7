/*
 * Shows a modal message whose only exit is its single button. onCreateDialog blocks cancelling,
 * outside touches and the back key. The text comes from the arguments written by newInstance and
 * is applied in onActivityCreated. Tapping tv_cancel runs the optional callback and then
 * dismisses.
 */
package com.sysarel.ztowner.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.widget.TextView

import com.sysarel.zhongtian.base.BaseDialog
import com.sysarel.ztowner.R

class SignSuccessDialog : BaseDialog() {

    private var callback: (() -> Unit)? = null

    companion object {

        fun newInstance(
            content: CharSequence,
            ok: CharSequence
        ): SignSuccessDialog {
            // Shortcut that stores an empty title.
            return newInstance("", content, ok)
        }

        fun newInstance(
            title: CharSequence,
            content: CharSequence,
            ok: CharSequence
        ): SignSuccessDialog {
            val dialog = SignSuccessDialog()
            val bundle = Bundle()
            bundle.putCharSequence("title", title)
            bundle.putCharSequence("content", content)
            bundle.putCharSequence("ok", ok)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_sign_suc
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        findViewById<TextView>(R.id.tv_content)?.run {
            // getCharSequence yields null when arguments are absent, leaving the view blank.
            text = arguments?.getCharSequence("content")
        }
        findViewById<TextView>(R.id.tv_cancel)?.run {
            text = arguments?.getCharSequence("ok")
        }
        findViewById<TextView>(R.id.tv_content)?.run {
            // Lets tv_content scroll when the message is taller than the space the layout gives
            // it.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            // The callback is invoked before dismissDialog.
            callback?.invoke()
            dismissDialog()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Swallow the back key so the dialog can only be closed via its button
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Since the action is not checked, both the down and up events of the back key are
                // consumed; every other key falls through to default handling.
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }
        }
        return dialog
    }

    /**
     * Kept only in this field, so it is lost if the fragment is recreated.
     */
    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

}
