/*
 * Pools Html5WebView instances for reuse across activities. acquireWebView takes an idle view from
 * a shared queue, or builds a new one on a MutableContextWrapper. recycle rebases a returned view
 * onto the application context before queuing it. The wrapper lets a pooled view switch to a new
 * activity without keeping a reference to the previous one, and getInstance publishes one shared
 * pool through compare-and-set.
 */
package com.sysarel.zhongtian.widget.html;

import android.app.Activity;
import android.content.MutableContextWrapper;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class WebViewPools {

    private static WebViewPools mWebPools = null;
    private final static AtomicReference<WebViewPools> mAtomicReference=new AtomicReference<WebViewPools>();
    private Object lock =new Object();

    private WebViewPools(){

    }

    public static WebViewPools getInstance(){
        // A thread whose compareAndSet fails discards its own instance and loops until mWebPools
        // is set, then returns the winning instance.
        for (;;){
            if (mWebPools!=null){
                return mWebPools;
            }
            if (mAtomicReference.compareAndSet(null,new WebViewPools())){
                mWebPools=mAtomicReference.get();
                return mWebPools;
            }
        }
    }

    /**
     * Thread-safe queue of idle views; each queued view has a MutableContextWrapper context based
     * on the application context.
     */
    private final Queue<Html5WebView> mWebViews = new LinkedBlockingQueue<Html5WebView>();


    public void recycle(Html5WebView webView){

        recycleInternal(webView);
    }


    public Html5WebView acquireWebView(Activity activity){

        return acquireWebViewInternal(activity);
    }

    private Html5WebView acquireWebViewInternal(Activity activity){

        Html5WebView webView =mWebViews.poll();
        if (webView ==null){
            synchronized (lock) {
                webView = new Html5WebView(new MutableContextWrapper(activity));
            }
        }else {

            // The cast holds because only views with a MutableContextWrapper context are ever
            // offered to the queue.
            MutableContextWrapper contextWrapper= (MutableContextWrapper) webView.getContext();
            contextWrapper.setBaseContext(activity);
        }

        return webView;
    }

    private void recycleInternal(Html5WebView webView){

        try{

            // Only wrapper-based views are pooled; a view on an Activity context is logged and
            // dropped, and any other context is dropped silently.
            if (webView.getContext() instanceof MutableContextWrapper){
                MutableContextWrapper contextWrapper= (MutableContextWrapper) webView.getContext();
                contextWrapper.setBaseContext(contextWrapper.getApplicationContext());
                mWebViews.offer(webView);
            }
            if (webView.getContext() instanceof  Activity){

                Log.e("WebViewPools","Abandon this webView  ， It will cause leak if enqueue !");
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

}
