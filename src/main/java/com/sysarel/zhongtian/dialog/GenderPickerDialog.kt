package com.sysarel.zhongtian.dialog

import android.app.Dialog
import android.os.Bundle

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * Bottom sheet choosing a gender: the callback gets 0 for male and 1 for female.
 */
class GenderPickerDialog : BaseDialog() {
    private var callback: ((Int) -> Unit)? = null

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_bottom_picker

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).toBottomSheet()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindItems(this, "男", "女") { callback?.invoke(it) }
    }
}
