package com.sysarel.zhongtian.dialog

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseDialog

/**
 * Asks how many points to give; ok hands the entered number to the callback, an empty entry is
 * ignored.
 */
class GiveScoreDialog : BaseDialog() {
    companion object {
        fun newInstance() = GiveScoreDialog()
    }

    private var callback: ((String) -> Unit)? = null

    fun setCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutResId() = R.layout.dialog_give_score

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val etScore = findViewById<EditText>(R.id.et_score)
        findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { dismissDialog() }
        findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            val score = etScore?.text?.toString()?.trim().orEmpty()
            if (score.isNotEmpty()) {
                callback?.invoke(score)
                dismissDialog()
            }
        }
    }
}
