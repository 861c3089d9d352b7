/*
 * Shows a service contact number fetched through PreferenceViewModel. onCreate first observes
 * serviceTelModel, then calls queryServiceTel. On success, the first entry's contactNumber fills
 * tv_tel; on failure, the message is toasted and the screen closes.
 */
package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.widget.SimpleToolbar
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.ContactEntity
import com.sysarel.ztowner.ui.viewmodel.PreferenceViewModel

class ContactActivity : BaseActivity() {


    private val preferenceViewModel by lazy {
        ViewModelProviders.of(this).get(PreferenceViewModel::class.java)
    }

    override fun getLayoutResId(): Int = R.layout.activity_contact

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<SimpleToolbar>(R.id.simpleToolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // An empty or null list sets tv_tel to null, so the field shows no number.
        preferenceViewModel.serviceTelModel.observe(this, Observer<HttpResult<List<ContactEntity>>> {
            if (it.status == Constants.RESPONSE_OK) {
                findViewById<TextView>(R.id.tv_tel).text = it.data?.firstOrNull()?.contactNumber
            } else {
                // A missing msg gives an empty toast, and the activity closes after any failure.
                Toast.makeText(this, it.msg ?: "", Toast.LENGTH_SHORT).show()
                finish()
            }
        })
        preferenceViewModel.queryServiceTel()
    }
}
