/*
 * Builds a dialog that fills the screen width and wraps its content height, for subclasses that
 * supply only a layout, and gives them show and dismiss calls that survive saved state.
 * onCreateDialog puts the getLayoutResId layout into a Dialog styled with DialogStyle.
 * findViewById searches that dialog, so it yields null until the dialog exists.
 */
package com.sysarel.zhongtian.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.sysarel.zhongtian.R

abstract class BaseDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the dialog is built while the fragment is detached.
        return Dialog(context!!, R.style.DialogStyle).apply {
            val dialogWindow = window!!
            setContentView(getLayoutResId())
            dialogWindow.apply {
                val lp = attributes
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Keeps the soft keyboard closed when the dialog opens, even if the layout holds
                // an input field.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                attributes = lp
            }
        }
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int
    protected fun <T : View> findViewById(@IdRes viewId: Int): T? {
        return dialog?.findViewById(viewId)
    }

    fun showDialog(fragmentManager: FragmentManager?, tag: String = "") {
        // Skips a second add of the same instance and a missing manager, so repeated calls show
        // one dialog; the add runs at once, so a repeated call sees it.
        if (isAdded || fragmentManager == null) return
        fragmentManager.beginTransaction()?.add(this, tag)?.commitNowAllowingStateLoss()
    }

    fun dismissDialog() {
        // Only a showing dialog is dismissed; the state-loss variant avoids an exception after the
        // host has saved its state.
        if (dialog?.isShowing == true) dismissAllowingStateLoss()
    }
}
