/*
 * Reads the conversation from the intent's data URI: the last path segment gives the type, and the
 * query gives the target id and the title. It sets the toolbar title and puts a
 * ConversationFragment for that type and id into the container. onCreate and onNewIntent both go
 * through showConversation, so a later intent replaces the fragment on this screen.
 */
package com.sysarel.zhongtian.im

import android.content.Intent
import android.os.Bundle
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.widget.SimpleToolbar
import io.rong.imlib.model.Conversation
import java.util.Locale

/**
 * Chat screen, opened by rong://<package>/conversation/<type>?targetId=…&title=… (see
 * ImRongHelper.startConversation). The chat itself is a ConversationFragment.
 */
class ConversationActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_im_conversation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<SimpleToolbar>(R.id.simpleToolbar).setNavigationOnClickListener { finish() }
        showConversation(intent)
    }

    // Started again with SINGLE_TOP while on top: show the new conversation here.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        showConversation(intent)
    }

    private fun showConversation(intent: Intent) {
        val uri = intent.data
        val targetId = uri?.getQueryParameter("targetId")
        val type = uri?.lastPathSegment
        // The screen closes when there is no URI, no non-empty targetId or no type, because there
        // is nothing to show.
        if (uri == null || targetId.isNullOrEmpty() || type == null) {
            finish()
            return
        }
        findViewById<SimpleToolbar>(R.id.simpleToolbar).titleView.text = uri.getQueryParameter("title")
        // Upper-casing with Locale.US turns a segment such as "private" into PRIVATE for valueOf,
        // whatever the device locale.
        val conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US))
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_conversation, ConversationFragment.newInstance(conversationType, targetId))
            .commit()
    }
}
