package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import kotlinx.android.synthetic.main.activity_modify.*

class ModifyActivity : BaseActivity() {

    private val isSlogan by lazy {
        intent.getBooleanExtra("isSlogan", false)
    }

    override fun getLayoutResId(): Int = R.layout.activity_modify

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                finish()
            }
        })

        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                if (edt_content.text.isNotEmpty()) {
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", edt_content.text.toString()))
                    finish()
                }
            }
        })
        iv_clear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                edt_content.setText("")
            }
        })

        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                iv_clear.visibility = if (s.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        if (isSlogan) {
            edt_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        } else {
            edt_content.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        }

        edt_content.setText(intent.getStringExtra("data"))
        edt_content.setSelection(edt_content.text.length)
    }
}
