/*
 * Adds a points-giving action to the chat extension panel, with its own icon and title. onClick
 * captures the host activity, the conversation target and its type, then opens GiveScoreDialog.
 * When the dialog reports a value, a loading indicator appears and sendScore runs. sendScore posts
 * the value to the server off the main thread and handles the result on the main thread. A success
 * sends an RCScoreMessage carrying the value into the same conversation; a failure shows the
 * server's message. The fields set in onClick are only read later, so onClick must run before
 * sendScore.
 */
package com.sysarel.zhongtian.im.message

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sysarel.zhongtian.R
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.base.BaseActivity
import com.sysarel.zhongtian.dialog.GiveScoreDialog
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.im.ImRongHelper
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.SimpleSubscriber
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.IPluginModule
import io.rong.imlib.model.Conversation

class ScorePlugin: IPluginModule {

    /**
     * Set by casting the fragment's host activity, so that host must be a BaseActivity. It stays
     * null when the fragment has no activity.
     */
    private var activity: BaseActivity ?= null
    private var mExtension : RongExtension? = null
    /**
     * targetId and conversationType are read with !! in the dialog callback, which relies on
     * onClick having stored them first.
     */
    private var targetId: String ?= null
    private var conversationType: Conversation.ConversationType ?= null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.drawable.chat_add_integral)
    }

    override fun obtainTitle(context: Context): String {
        return "积分"
    }

    override fun onClick(currentFragment: Fragment, extension: RongExtension) {
        activity = currentFragment.activity as BaseActivity?
        mExtension = extension
        conversationType = extension.conversationType
        targetId = extension.targetId
        val dialog = GiveScoreDialog.newInstance()
        dialog.show(currentFragment.childFragmentManager, "GiveScoreDialog")
        // The value the dialog passes back is forwarded unchanged as the points number.
        dialog.setCallback {
            activity?.showLoading()
            sendScore(targetId!!, conversationType!!, it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    private fun sendScore(targetId: String, conversationType: Conversation.ConversationType, number: String) {
        // The request is subscribed on the io scheduler and observed on the main thread, so the
        // loading and toast calls in the callback run on the UI thread.
        val observable = ZTApplication.instance
                .ztServer
                .sendScore(targetId, number)
                .compose { upstream ->
                    upstream.subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                }
                .doOnSubscribe(Consumer<Disposable> {

                })
        // The callback receives the server result and compares its status with
        // Constants.RESPONSE_OK. The loading indicator is dismissed whatever the outcome.
        val subscriber = SimpleSubscriber<Any>()
        subscriber.callback {
            activity?.dismissLoading()
            if (it.status == Constants.RESPONSE_OK) {
                // The message content is the same number string that was sent to the server.
                val msg = RCScoreMessage()
                msg.content = number
                ImRongHelper.getInstance().sendMessage(targetId, conversationType, msg, "有人赠送你积分", "有人赠送你积分", object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // Send failures arrive as false: the points are already given, so say the message
                    // did not go out.
                    override fun onNext(t: Boolean) {
                        if (!t && activity != null) {
                            Toast.makeText(activity, "积分已赠送，消息发送失败", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
            }else {
                // When the status is not OK, the server's msg is shown, or an empty string if msg
                // is null.
                if(activity != null) {
                    Toast.makeText(activity, it.msg?: "", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // Nothing is requested until this subscribe call runs.
        observable.subscribe(subscriber)
    }
}
