/*
 * Bridges repair screens to the owner server. Each method builds an observable from ownerServer
 * and a SimpleSubscriber whose callback writes the HttpResult into one lazily created LiveData
 * field, then hands both to the inherited request. Results reach the UI only through these fields,
 * and each response overwrites the previous one.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.RepairEntity
import java.util.HashMap

class RepairViewModel : ZTViewModel() {

    val repairModel by lazy { MutableLiveData<HttpResult<String>>() }
    val repairsModel by lazy { MutableLiveData<HttpResult<List<RepairEntity>>>() }
    val repairInfoModel by lazy { MutableLiveData<HttpResult<RepairEntity>>() }
    /**
     * This holds an Int count returned by queryRepairHandlingNum.
     */
    val repairHandlingNumModel by lazy { MutableLiveData<HttpResult<Int>>() }


    fun repair(
        params: HashMap<String, String>
    ) {
        // The params map is sent unchanged, and the String result is only forwarded to
        // repairModel.
        val observable =
            OwnerApp.instance.ownerServer.repair(params)
        val subscriber = SimpleSubscriber<String>().apply {
            callback {
                repairModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun repairs(
        type: Int,
        page: Int,
        size: Int
    ) {
        // type, page and size are passed in that order. Every call overwrites repairsModel, so a
        // caller that loads more pages must merge the lists itself.
        val observable =
            OwnerApp.instance.ownerServer.repairs(
                type,
                page,
                size
            )
        val subscriber = SimpleSubscriber<List<RepairEntity>>().apply {
            callback {
                repairsModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun repairInfoById(id: String) {
        // The id is sent together with the constant 1 as the second argument. The caller has no
        // way to change that value.
        val observable =
            OwnerApp.instance.ownerServer.repairInfoById(
                id,
                1
            )//这里传1前端写死
        val subscriber = SimpleSubscriber<RepairEntity>().apply {
            callback {
                // The setter on value must run on the main thread, so this callback has to be
                // delivered there.
                repairInfoModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryRepairHandlingNum() {
        // This call needs no arguments. The count lands in repairHandlingNumModel for any
        // observer.
        val observable =
            OwnerApp.instance.ownerServer.queryRepairHandlingNum(
            )
        val subscriber = SimpleSubscriber<Int>().apply {
            callback {
                repairHandlingNumModel.value = it
            }
        }
        request(observable, subscriber)
    }
}
