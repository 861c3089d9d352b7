/*
 * Shows a loading dialog with an animated indicator and a message, and the user cannot dismiss it.
 * The message comes from the arguments set in newInstance. onActivityCreated finds the views,
 * fills in the text and starts the indicator, and onDismiss hides the indicator before the base
 * dismissal runs.
 */
package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog
import com.wang.avi.AVLoadingIndicatorView

/**
 * 加载进度对话框
 */
class LoadingDialog : BaseDialog() {
    companion object {
        /**
         * The message goes into the arguments Bundle, so it is read back in onActivityCreated
         * rather than kept in a field.
         */
        fun newInstance(msg: CharSequence): LoadingDialog {
            val instance = LoadingDialog()
            val args = Bundle()
            args.putCharSequence("msg", msg)
            instance.arguments = args
            return instance
        }
    }

    private var tvMsg: TextView? = null
    private var avi: AVLoadingIndicatorView? = null

    override fun getLayoutResId() = R.layout.dialog_loading

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tvMsg = findViewById(R.id.tv_msg)
        // Falls back to the loading string when there are no arguments or no msg entry.
        tvMsg?.text = arguments?.getCharSequence("msg") ?: getString(R.string.loading)
        avi = findViewById(R.id.avi)
        avi?.show()
    }

    /**
     * Does nothing until onActivityCreated has set tvMsg.
     */
    fun setMessage(message: String) {
        tvMsg?.text = message
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? -> keyCode == KeyEvent.KEYCODE_BACK }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        avi?.hide()
        super.onDismiss(dialog)
    }
}
