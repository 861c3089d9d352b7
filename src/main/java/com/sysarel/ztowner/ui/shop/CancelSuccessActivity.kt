/*
 * Shown after an order is cancelled; the toolbar arrow and the back button both lead back to
 * MainActivity with "isGoShop" set to true.
 */
package com.sysarel.ztowner.ui.shop

import android.os.Bundle
import android.widget.TextView

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.activity.MainActivity

import org.jetbrains.anko.startActivity

class CancelSuccessActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_cancel_success

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<SimpleToolbar>(R.id.simpleToolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * super is not called, so back never simply finishes this screen and always starts
     * MainActivity with the isGoShop flag.
     */
    override fun onBackPressed() {
        startActivity<MainActivity>(
            "isGoShop" to true
        )
    }


}
