/*
 * Loads paged notice and message lists and an unread count, each into its own LiveData. Every
 * method hands a server observable to the inherited request helper with a SimpleSubscriber whose
 * callback stores the HttpResult. Notices and messages come from the same queryMessages endpoint
 * and differ only in the third argument.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.MessageEntity
import com.sysarel.ztowner.entity.UnreadEntity

@SuppressLint("CheckResult")
class MessageViewModel : BaseViewModel() {
    val noticeModel: MutableLiveData<HttpResult<List<MessageEntity>>> by lazy { MutableLiveData<HttpResult<List<MessageEntity>>>() }
    val messageModel: MutableLiveData<HttpResult<List<MessageEntity>>> by lazy { MutableLiveData<HttpResult<List<MessageEntity>>>() }
    val unreadModel: MutableLiveData<HttpResult<UnreadEntity>> by lazy { MutableLiveData<HttpResult<UnreadEntity>>() }

    /**
     * Passes 2 as the third argument where queryMessages passes 1. Page and size go through
     * unchanged, and size defaults to Constants.PAGE_SIZE when omitted.
     */
    fun queryNotices(page: Int, size: Int = Constants.PAGE_SIZE){
        request(
            OwnerApp.instance.ownerServer.queryMessages(page, size, 2),
            SimpleSubscriber<List<MessageEntity>>().apply {
                callback {
                    noticeModel.value = it
                }
            }
        )
    }

    /**
     * Calling this twice quickly lets whichever response arrives last overwrite messageModel,
     * since nothing ties a result to its page.
     */
    fun queryMessages(page: Int, size: Int = Constants.PAGE_SIZE){
        request(
            OwnerApp.instance.ownerServer.queryMessages(page, size, 1),
            SimpleSubscriber<List<MessageEntity>>().apply {
                callback {
                    messageModel.value = it
                }
            }
        )
    }
    /**
     * Takes no paging arguments and stores the single UnreadEntity result in unreadModel.
     */
    fun queryMsgUnreadNum(){
        request(
            OwnerApp.instance.ownerServer.queryMsgUnreadNum(),
            SimpleSubscriber<UnreadEntity>().apply {
                callback {
                    unreadModel.value = it
                }
            }
        )
    }

}
