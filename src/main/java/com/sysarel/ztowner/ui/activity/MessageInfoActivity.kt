package com.sysarel.ztowner.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.MessageEntity
import kotlinx.android.synthetic.main.activity_message_info.*

class MessageInfoActivity : BaseActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_message_info
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        simpleToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                finish()
            }
        })
        var data = intent.getParcelableExtra<MessageEntity>("data")
        findViewById<TextView>(R.id.tv_time).text = data?.insertTime
        findViewById<TextView>(R.id.tv_content).text = data?.content
    }
}
