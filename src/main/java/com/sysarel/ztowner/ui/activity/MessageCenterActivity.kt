package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.ztowner.R
import com.sysarel.ztowner.ui.viewmodel.MessageViewModel
import kotlinx.android.synthetic.main.activity_message_center.*
import org.jetbrains.anko.startActivity

class MessageCenterActivity : BaseActivity() {

    private val viewModel by lazy { ViewModelProviders.of(this).get(MessageViewModel::class.java) }

    override fun getLayoutResId(): Int = R.layout.activity_message_center

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                finish()
            }
        })
        rl_notice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                startActivity<NoticeActivity>()
            }
        })
        rl_message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                startActivity<MessageActivity>()
            }
        })

        viewModel.unreadModel.observe(this, Observer {
            if (it.status == Constants.RESPONSE_OK) {
                it.data?.read?.forEach { read ->
                    when (read.type) {
                        "information" -> {
                            if (read.num.toInt() > 0) {
                                tv_msg_dot.visibility = View.VISIBLE
                            } else {
                                tv_msg_dot.visibility = View.INVISIBLE
                            }
                            it.data?.data?.forEach {

                                if (it.type == 1) {
                                    tv_msg_content.text = it.title
                                    tv_msg_time.text = it.insertTime
                                }
                            }
                        }
                        "bulletin" -> {
                            if (read.num.toInt() > 0) {
                                tv_notice_dot.visibility = View.VISIBLE
                            } else {
                                tv_notice_dot.visibility = View.INVISIBLE
                            }

                            it.data?.data?.forEach {
                                if (it.type == 2) {
                                    tv_notice_content.text = it.title
                                    tv_notice_time.text = it.insertTime
                                }
                            }

                        }
                    }
                }
            } else {
                Toast.makeText(this@MessageCenterActivity, it.msg ?: "", Toast.LENGTH_SHORT).show()
                finish()
            }

        })
        viewModel.queryMsgUnreadNum()
    }

    override fun onRestart() {
        super.onRestart()
        viewModel.queryMsgUnreadNum()
    }


}
