/*
 * Chat input extension module that keeps the framework's default emoji tabs but gives the input
 * bar an empty plugin list for every conversation type, and records the conversation target id
 * when it is attached.
 */
package com.sysarel.zhongtian.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SampleExtensionModule extends DefaultExtensionModule {

    private String mTargetId;
    private List<IPluginModule> mPluginModules;

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
        mTargetId = extension.getTargetId();
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // 不提供任何插件
        mPluginModules = new ArrayList<>();
        // A new empty list is built on every call and also stored in mPluginModules.
        return mPluginModules;
    }

    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // 获取框架默认Emoji 表情
        return super.getEmoticonTabs();
    }
}
