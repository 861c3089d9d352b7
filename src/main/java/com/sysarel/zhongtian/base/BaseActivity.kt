package com.sysarel.zhongtian.base

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.sysarel.zhongtian.dialog.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {
    private val loadingDialog by lazy { LoadingDialog() }

    @LayoutRes
    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
    }

    fun showLoading() {
        loadingDialog.showDialog(supportFragmentManager, "loading")
    }

    fun dismissLoading() {
        loadingDialog.dismissDialog()
    }

    fun hideKeyboard(token: IBinder?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}
