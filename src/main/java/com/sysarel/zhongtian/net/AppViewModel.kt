/*
 * Holds LiveData for a token and a contact list, filled by requests built from the AppService that
 * ImRongHelper returns. Each method builds an Observable, wraps a SimpleSubscriber whose callback
 * posts the HttpResult, and hands both to BaseViewModel.request.
 */
package com.sysarel.zhongtian.net

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.entity.Contact
import com.sysarel.zhongtian.im.ImRongHelper

class AppViewModel : BaseViewModel() {

    val tokenResult: MutableLiveData<HttpResult<JsonObject>> by lazy {
        MutableLiveData<HttpResult<JsonObject>>()
    }

    /**
     * Both getContactList overloads post into this one field, so observers cannot tell which call
     * produced the latest value.
     */
    val friendResult: MutableLiveData<HttpResult<List<Contact>>> by lazy {
        MutableLiveData<HttpResult<List<Contact>>>()
    }

    /**
     * postValue lets the callback run on any thread, and LiveData delivers the value on the main
     * thread.
     */
    fun getRongToken(userType: Int) {
        val token = ImRongHelper.getInstance().appService().getToken(userType)
        val subscriber = SimpleSubscriber<JsonObject>().apply {
            callback {
                tokenResult.postValue(it)
            }
        }
        super.request(token, subscriber)
    }

    fun getContactList() {
        val contactList = ImRongHelper.getInstance().appService().getContactList()
        val subscriber = SimpleSubscriber<List<Contact>>().apply {
            callback {
                friendResult.postValue(it)
            }
        }
        super.request(contactList, subscriber)
    }

    fun getContactList(housesId: String) {
        val contactList = ImRongHelper.getInstance().appService().getOwnerContactList(housesId)
        val subscriber = SimpleSubscriber<List<Contact>>().apply {
            callback {
                friendResult.postValue(it)
            }
        }
        super.request(contactList, subscriber)
    }


}
