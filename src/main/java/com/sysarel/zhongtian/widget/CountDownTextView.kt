/*
 * Runs a 60-second countdown on a text view. startCountdown disables the view and subscribes to an
 * Rx interval observed on the main thread, which rewrites the text on each tick. On completion the
 * view is re-enabled and shows the obtain_verify_code string. The subscription handle is kept so
 * destroy can stop further ticks.
 */
package com.sysarel.zhongtian.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.sysarel.zhongtian.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class CountDownTextView : AppCompatTextView {
    private var disposable: Disposable? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun startCountdown() {
        isEnabled = false
        Observable.interval(1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onNext(t: Any) {
                        // Ticks arrive as 0 through 59, so the text reads 60s down to 1s. The
                        // first tick comes after one second.
                        text = "${60 - t as Long}s"
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        isEnabled = true
                        text = context.getText(R.string.obtain_verify_code)
                    }

                })
    }

    fun destroy() {
        disposable?.dispose()
    }
}
