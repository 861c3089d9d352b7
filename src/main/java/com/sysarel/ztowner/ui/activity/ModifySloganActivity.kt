/*
 * Lets the user edit one piece of text, prefilled from the "data" extra, while a counter shows its
 * length out of 50. Submitting non-empty text returns it to the caller as the "data" extra with
 * RESULT_OK.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import kotlinx.android.synthetic.main.activity_modify_slogan.*

class ModifySloganActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_modify_slogan
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener {
            finish()
        }
        tv_submit.setOnClickListener {
            // Empty text is ignored, so the activity stays open and no result is set.
            if (edt_content.text.isNotEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putExtra("data", edt_content.text.toString()))
                finish()
            }
        }
        edt_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as 0; for example, 12 characters shows "12/50".
                tv_count.text = "${s?.length ?: 0}/50"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // This runs after the watcher is attached, so the counter also reflects the prefilled
        // text.
        edt_content.setText(intent.getStringExtra("data"))
        // Places the cursor after the prefilled text.
        edt_content.setSelection(edt_content.text.length)
    }
}
