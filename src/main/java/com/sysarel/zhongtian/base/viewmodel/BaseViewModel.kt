/*
 * Runs request observables on the io scheduler and delivers results on the main thread. Each
 * subscription is stored in disposables so that onCleared cancels any request still running when
 * the ViewModel is cleared. The overloads differ in item type: HttpResult items with the caller's
 * RxSubscriber, plain items with an RxTSubscriber, or HttpResult items with a new default
 * RxSubscriber.
 */
package com.sysarel.zhongtian.base.viewmodel

import androidx.lifecycle.ViewModel
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RxSubscriber
import com.sysarel.zhongtian.net.RxTSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

open class BaseViewModel : ViewModel() {
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    fun <T> request(
        observable: Observable<HttpResult<T>>,
        rxSubscriber: RxSubscriber<T>
    ) {
        // Work and subscription happen on io, disposal also runs on io, and the subscriber's
        // callbacks arrive on the main thread.
        observable.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            // The disposable arrives as the subscription starts, so even a request that never
            // emits can be cancelled.
            disposables.add(it)
        }.subscribe(rxSubscriber)
    }

    fun <T> request(observable: Observable<T>, rxSubscriber: RxTSubscriber<T>) {
        observable.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            disposables.add(it)
        }.subscribe(rxSubscriber)
    }

    /**
     * The caller gets no callback here; results go to a fresh RxSubscriber<T>() with its own
     * handling.
     */
    fun <T> request(observable: Observable<HttpResult<T>>){
        observable.compose { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }.doOnSubscribe {
            disposables.add(it)
        }.subscribe(RxSubscriber<T>())
    }

    override fun onCleared() {
        // clear disposes every tracked subscription but leaves the container usable, unlike
        // dispose.
        disposables.clear()
    }
}
