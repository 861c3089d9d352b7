/*
 * Bridges profile-related screens to the owner server. Each method builds an observable from
 * OwnerApp.instance.ownerServer and a SimpleSubscriber whose callback stores the resulting
 * HttpResult in a matching LiveData field, then passes both to the inherited request. Screens
 * never get a return value; they observe the LiveData fields. The fields are created lazily and
 * shared between the observing UI and the callbacks, so each new response replaces the previous
 * one.
 */
package com.sysarel.ztowner.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.base.viewmodel.ZTViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import com.sysarel.ztowner.app.OwnerApp
import com.sysarel.ztowner.entity.InviteEntity
import com.sysarel.ztowner.entity.ListResultModel
import com.sysarel.ztowner.entity.NewsEntity
import com.sysarel.ztowner.entity.ScoreEntity
import java.util.HashMap

class ProfileViewModel : ZTViewModel() {

    /**
     * Lazy creation means the UI observer and the callback both get the same instance, whichever
     * touches it first. A result set before anyone observes is still delivered as the latest
     * value.
     */
    val updateModel by lazy { MutableLiveData<HttpResult<String>>() }
    val inviteModel by lazy { MutableLiveData<HttpResult<InviteEntity>>() }
    val pointsRulesModel by lazy { MutableLiveData<HttpResult<String>>() }


    /**
     * The params map goes to the server unchanged. The String result is only forwarded, not
     * parsed.
     */
    fun updateProfile(params: HashMap<String, String>) {
        val observable =
            OwnerApp.instance.ownerServer.updateProfile(params)
        val subscriber = SimpleSubscriber<String>().apply {
            callback {
                // LiveData's value setter must run on the main thread, so this callback has to be
                // delivered there.
                updateModel.value = it
            }
        }
        request(observable, subscriber)
    }

    fun queryInvite(id: String) {
        val observable = OwnerApp.instance.ownerServer.queryHistoryInvite(id)
        val subscriber = SimpleSubscriber<InviteEntity>().apply {
            callback {
                inviteModel.value = it
            }
        }
        request(observable, subscriber)
    }

    /**
     * 积分列表
     */
    fun getScoreList(pageNum: Int, size: Int) {
        // pageNum and size are forwarded as given. Each page replaces the previous value in
        // scoreListModel instead of being appended, so the caller must merge pages itself.
        val observable = OwnerApp.instance.ownerServer.queryScoreList(pageNum, size)
        val subscriber = SimpleSubscriber<ListResultModel<ScoreEntity>>().apply {
            callback {
                scoreListModel.value = it
            }
        }
        request(observable, subscriber)
    }

    /**
     * Declaring this after getScoreList is fine, because the lazy delegate is resolved when the
     * property is first read, not in declaration order.
     */
    val scoreListModel by lazy { MutableLiveData<HttpResult<ListResultModel<ScoreEntity>>>() }

    fun getActiviteList(pageNum: Int, size: Int) {
        val observable = OwnerApp.instance.ownerServer.queryActiviteList(pageNum, size)
        // The activity page comes back as a plain List, not wrapped in ListResultModel like the
        // score list.
        val subscriber = SimpleSubscriber<List<NewsEntity>>().apply {
            callback {
                activityListModel.value = it
            }
        }
        request(observable, subscriber)
    }

    val activityListModel by lazy { MutableLiveData<HttpResult<List<NewsEntity>>>() }


    /**
     * This takes no arguments, and the rules arrive as a single String in pointsRulesModel.
     */
    fun queryPointsRules() {
        val observable = OwnerApp.instance.ownerServer.queryPointsRules(
        )
        val subscriber = SimpleSubscriber<String>().apply {
            callback {
                pointsRulesModel.value = it
            }
        }
        request(observable, subscriber)
    }
}
