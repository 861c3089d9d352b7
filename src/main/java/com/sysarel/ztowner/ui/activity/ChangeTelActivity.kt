/*
 * Changes the account phone number in two steps: the user requests a verification code for the new
 * number, then submits the code together with that number. Both requests go through
 * AccountViewModel. Each click shows a loading indicator, and the matching LiveData observer
 * dismisses it when the response arrives. The observers are registered in onCreate before the
 * click listeners, so every response has a handler. On success the new number is returned to the
 * caller under the "tel" extra.
 */
package com.sysarel.ztowner.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.viewmodel.AccountViewModel
import kotlinx.android.synthetic.main.activity_change_tel.*
import org.jetbrains.anko.toast

class ChangeTelActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_change_tel

    private val accountViewModel: AccountViewModel by lazy {
        ViewModelProviders.of(this).get(AccountViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }

        accountViewModel.changTelModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The returned tel is read from the input field when the response arrives, not
                // when the request was sent.
                setResult(Activity.RESULT_OK, Intent().putExtra("tel", edt_tel.text.toString()))
                finish()
            } else {
                // A null message produces an empty toast.
                toast(it.msg ?: "")
            }
        })
        accountViewModel.authCodeModel.observe(this, Observer {
            dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The countdown starts only after the code request succeeds, so a failed request
                // leaves the button ready to be tapped again.
                tv_count_down.startCountdown()
            } else {
                toast(it.msg ?: "")
            }
        })

        tv_ok.setOnClickListener {
            if (edt_tel.text.isNullOrEmpty()) {
                toast(R.string.input_tel)
                return@setOnClickListener
            }
            if (edt_code.text.isNullOrEmpty()) {
                toast(R.string.input_verify_code)
                return@setOnClickListener
            }

            showLoading()
            // The code is passed first and the phone number second.
            accountViewModel.changeTel(edt_code.text.toString(), edt_tel.text.toString())
        }
        // Requesting a code checks only that the phone field is non-empty.
        tv_count_down.setOnClickListener {
            if (edt_tel.text.isNullOrEmpty()) {
                toast(R.string.input_tel)
                return@setOnClickListener
            }
            showLoading()
            accountViewModel.obtainAuthCode(edt_tel.text.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown widget when the activity is torn down.
        tv_count_down.destroy()
    }
}
