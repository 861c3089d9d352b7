/*
 * Result screen that shows a title and content taken from the intent extras "title" and "content".
 * The toolbar navigation, `tv_back` and system back all go through `onBackPressed`, so the caller
 * receives `RESULT_OK` whichever way the screen is left.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.os.Bundle
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import kotlinx.android.synthetic.main.activity_option_suc.*

class OptionSucActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_option_suc

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        tv_back.setOnClickListener {
            onBackPressed()
        }
        simpleToolbar.setText(intent.getStringExtra("title"))
        tv_content.text = intent.getStringExtra("content")
    }

    // Does not call super. `setResult` runs before `finish` so the result reaches the caller.
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
