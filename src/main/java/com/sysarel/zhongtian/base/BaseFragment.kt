/*
 * Inflates each subclass layout and offers one loading dialog per fragment, shown through the
 * child fragment manager under the tag "loading".
 */
package com.sysarel.zhongtian.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.dialog.LoadingDialog

abstract class BaseFragment : Fragment() {
    /**
     * Created on first use; because showDialog returns early once added, repeated showLoading
     * calls never stack dialogs.
     */
    private val loadingDialog by lazy { LoadingDialog() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    fun showLoading() {
        loadingDialog.showDialog(childFragmentManager, "loading")
    }

    protected fun dismissLoading() {
        loadingDialog.dismissDialog()
    }
}
