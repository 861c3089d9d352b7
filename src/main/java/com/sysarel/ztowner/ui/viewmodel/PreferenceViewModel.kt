/*
 * Queries the app version and the service contact list, storing each HttpResult in a lazily
 * created LiveData. Both methods pass a server observable to the inherited request helper with a
 * SimpleSubscriber that writes the callback result.
 */
package com.sysarel.ztowner.ui.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.ContactEntity
import com.sysarel.ztowner.entity.VersionEntity

@SuppressLint("CheckResult")
class PreferenceViewModel : ZTViewModel() {
    val checkVersionModel: MutableLiveData<HttpResult<VersionEntity>> by lazy { MutableLiveData<HttpResult<VersionEntity>>() }
    val serviceTelModel: MutableLiveData<HttpResult<List<ContactEntity>>> by lazy { MutableLiveData<HttpResult<List<ContactEntity>>>() }


    /**
     * Always sends the fixed argument 1 to queryAppVersion, and the result lands in
     * checkVersionModel.
     */
    fun checkAppVersion() {
        request(
            OwnerApp.instance.ownerServer.queryAppVersion(1),
            SimpleSubscriber<VersionEntity>().apply {
                callback {
                    checkVersionModel.value = it
                }
            }
        )
    }

    /**
     * The returned contact list is stored as is in serviceTelModel.
     */
    fun queryServiceTel() {
        request(
            OwnerApp.instance.ownerServer.queryServiceTel(),
            SimpleSubscriber<List<ContactEntity>>().apply {
                callback {
                    serviceTelModel.value = it
                }
            }
        )
    }


}
