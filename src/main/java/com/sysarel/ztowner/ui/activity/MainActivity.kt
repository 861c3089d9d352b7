/*
 * Hosts five tab fragments in one container and switches between them from a radio group, keeping
 * the shown index in currentPage so each switch knows which fragment to hide. On creation it logs
 * into the IM service with the stored user's id and token. If that login reports false, it asks
 * the app view model for a new token; the token observer saves it into the stored user and retries
 * the login. A local broadcast receiver sends the user to the login screen once when a
 * token-invalid action arrives, and onDestroy unregisters it.
 */
package com.sysarel.ztowner.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.jpush.android.helper.Logger

import com.google.gson.Gson
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.base.BaseFragment
import com.sysarel.zhongtian.extension.putString
import com.sysarel.zhongtian.extension.remove
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.helper.FragmentHelper
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.AppViewModel
import com.sysarel.ztowner.R
import com.sysarel.ztowner.entity.HouseEntity
import com.sysarel.ztowner.extension.getUser as getOwnerUser
import com.sysarel.ztowner.ui.fragment.DiscoverFragment
import com.sysarel.ztowner.ui.fragment.FriendFragment
import com.sysarel.ztowner.ui.fragment.HomeFragment
import com.sysarel.ztowner.ui.fragment.PersonalFragment
import com.sysarel.ztowner.ui.shop.PrivilegeFragment
import com.sysarel.ztowner.ui.viewmodel.AccountViewModel

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity() {
    /**
     * The order of this list sets the tab indexes used below: 0 discover, 1 friend, 2 home, 3
     * privilege, 4 personal.
     */
    private val fragments: ArrayList<BaseFragment> by lazy {
        arrayListOf<BaseFragment>(
            DiscoverFragment(),
            FriendFragment(),
            HomeFragment(),
            PrivilegeFragment(),
            PersonalFragment()
        )
    }
    var house: HouseEntity? = null
    /**
     * Index into fragments of the tab now shown. It starts at 0, so the discover fragment appears
     * first, and each tab switch reads it to find the fragment to hide before overwriting it.
     */
    private var currentPage: Int = 0
    private val accountViewModel: AccountViewModel by lazy {
        ViewModelProviders.of(this)[AccountViewModel::class.java]
    }
    private val mainViewModel: AppViewModel by lazy {
        ViewModelProviders.of(this)[AppViewModel::class.java]
    }

    /**
     * Keeps repeated token-invalid broadcasts from opening the login screen more than once.
     */
    private var isLaunchLoginActivity = false

    override fun getLayoutResId(): Int = R.layout.activity_main


    private lateinit var mainReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each case shows the chosen fragment, hides the one at currentPage, then updates
        // currentPage. For example, from discover (0), checking rb_home shows fragments[2], hides
        // fragments[0] and sets currentPage to 2.
        rb_group.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_home -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[2], fragments[currentPage])
                    currentPage = 2
                }
                R.id.rb_friend -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[1], fragments[currentPage])
                    currentPage = 1
                }
                R.id.rb_discover -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[0], fragments[currentPage])
                    currentPage = 0
                }
                R.id.rb_privilege -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[3], fragments[currentPage])
                    currentPage = 3
                }
                R.id.rb_personal -> {
                    FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[4], fragments[currentPage])
                    currentPage = 4
                }
            }
        }
        // This is the first display, so there is no fragment to hide.
        FragmentHelper.showHideFragment(supportFragmentManager, R.id.fl_container, fragments[currentPage],null)

        loginRong()


        // On success, if the data has a token, the token is written into the stored user, the user
        // is saved back as JSON under the user key, and the IM login runs again. Data without a
        // token does nothing. Any other status shows its message as a toast, or an empty toast if
        // there is no message.
        mainViewModel.tokenResult.observe(this, Observer {
            if(it.status==Constants.RESPONSE_OK){
                val jsonObject = it.data
                if (jsonObject != null&&jsonObject.has("token")) {
                    val user = getOwnerUser()
                    user?.token = jsonObject["token"].asString
                    putString("user",Gson().toJson(user))
                    loginRong()
                }
            }else
                Toast.makeText(this,it.msg?:"",Toast.LENGTH_SHORT).show()
        })

        val intentFilter = IntentFilter()
        intentFilter.addAction("action_token_invalid")
        mainReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "action_token_invalid" -> if (!isLaunchLoginActivity) {
                        isLaunchLoginActivity = true
                        // Clears the stored token before opening the login screen and closing this
                        // activity.
                        this@MainActivity.remove("token")
                        startActivity<LoginActivity>()
                        finish()
                    }
                }
            }
        }
        // Registered with the local manager so only in-app broadcasts reach it; onDestroy
        // unregisters this same instance.
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(mainReceiver, intentFilter)
        accountViewModel.queryIntegral()

        Log.e("=====", getOwnerUser()?.id.toString())
    }

    fun onKeyShop() {
        // Checking the privilege button fires the group listener, which performs the fragment
        // switch and updates currentPage.
        rb_group.check(R.id.rb_privilege)
    }

    /**
     * Passes the stored user's id and token, either of which may be null if no user is stored. A
     * false result requests a new token with argument 1. The tokenResult observer then calls this
     * method again, so a successful token response leads to another login attempt. Errors are only
     * logged.
     */
    private fun loginRong() {
        val user = getOwnerUser()
        ImRongHelper.getInstance().loginIM(
            user?.id,
            user?.token,
            object : io.reactivex.Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    if (t) {
                        Logger.e("ImRongHelper", "登陆成功")
                    } else {
                        mainViewModel.getRongToken(1)
                    }
                }

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    Logger.e("ImRongHelper", "登陆失败${e.message}")
                }
            })
    }


    /**
     * Runs when this existing activity is relaunched; an isGoShop extra of true switches to the
     * privilege tab.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("isGoShop", false) == true) {
            onKeyShop()
        }

    }

    /**
     * Unregisters the receiver added in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(mainReceiver)
        super.onDestroy()
    }
}
