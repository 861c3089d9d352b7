package com.sysarel.zhongtian.im

import com.sysarel.zhongtian.im.message.ScorePlugin
import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.emoticon.IEmoticonTab
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation

/**
 * Adds the points gift (ScorePlugin) to private chats. Its emoticon list is empty because
 * SampleExtensionModule already supplies the default emoji tab.
 */
class CustomExtensionModule : DefaultExtensionModule() {

    override fun getPluginModules(conversationType: Conversation.ConversationType?): List<IPluginModule> {
        // Only PRIVATE conversations get the points gift. Other types, and a null type, get no
        // plugins from this module.
        return if (conversationType == Conversation.ConversationType.PRIVATE) listOf(ScorePlugin()) else emptyList()
    }

    override fun getEmoticonTabs(): List<IEmoticonTab> = emptyList()
}
