/*
 * Fetches door lists and open-door codes through AppService and publishes each HttpResult into its
 * own LiveData. Every query follows the same path: build the Observable, attach a SimpleSubscriber
 * callback that assigns the result, then pass both to BaseViewModel.request.
 */
package com.sysarel.zhongtian.net

import androidx.lifecycle.MutableLiveData

import com.sysarel.zhongtian.base.viewmodel.BaseViewModel
import com.sysarel.zhongtian.entity.BlueOpenDoor
import com.sysarel.zhongtian.entity.Door
import com.sysarel.zhongtian.entity.QrOpenDoor
import com.sysarel.zhongtian.im.ImRongHelper

class DoorViewModel : BaseViewModel() {

    val doorListModel: MutableLiveData<HttpResult<List<Door>>> by lazy {
        MutableLiveData<HttpResult<List<Door>>>()
    }


    val qrOpenDoorModel: MutableLiveData<HttpResult<QrOpenDoor>> by lazy {
        MutableLiveData<HttpResult<QrOpenDoor>>()
    }

    val blueOpenDoorModel: MutableLiveData<HttpResult<List<BlueOpenDoor>>> by lazy {
        MutableLiveData<HttpResult<List<BlueOpenDoor>>>()
    }

    fun queryDoorListModel(propertyId: String) {
        // The type field is read from getZTUser().userType each time this query runs.
        val query = ImRongHelper.getInstance().appService()
            .doorList(propertyId, ImRongHelper.getInstance().constCallback.getZTUser().userType)
        val subscriber = SimpleSubscriber<List<Door>>().apply {
            callback {
                // Assigning value, unlike postValue, is only allowed on the main thread, so this
                // callback must be delivered there.
                doorListModel.value = it
            }
        }
        super.request(query, subscriber)
    }

    fun queryQrOpenDoorModel(id: String) {
        // Passes type 1 to the endpoint that queryBlueOpenDoorModel calls with type 2, and parses
        // the response as a single QrOpenDoor.
        val doorModel = ImRongHelper.getInstance().appService().qrOpenDoor(id, 1)
        val subscriber = SimpleSubscriber<QrOpenDoor>().apply {
            callback {
                qrOpenDoorModel.value = it
            }
        }
        super.request(doorModel, subscriber)
    }


    fun queryBlueOpenDoorModel(id: String) {
        // Type 2 is sent here, and the response is parsed as a list of BlueOpenDoor.
        val doorModel = ImRongHelper.getInstance().appService().blueOpenDoor(id, 2)
        val subscriber = SimpleSubscriber<List<BlueOpenDoor>>().apply {
            callback {
                blueOpenDoorModel.value = it
            }
        }
        super.request(doorModel, subscriber)
    }


}
