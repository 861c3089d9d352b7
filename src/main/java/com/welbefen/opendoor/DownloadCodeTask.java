package com.welbefen.opendoor;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.welbefen.opendoor.bean.LoadUnlockCodeRsp;

/**
 * Fetches the unlock codes from the url given to execute() and parses the JSON reply; the callback
 * gets null when the request or the parsing failed.
 */
public class DownloadCodeTask extends AsyncTask<String, Void, LoadUnlockCodeRsp> {
    private final HttpRequester requester;
    private final ResponseCallback callback;

    public DownloadCodeTask(HttpRequester requester, ResponseCallback callback) {
        this.requester = requester;
        this.callback = callback;
    }

    @Override
    protected LoadUnlockCodeRsp doInBackground(String... urls) {
        try {
            // Only urls[0] is used. A bad url, an HTTP error or unparsable JSON all end as null,
            // and Gson also returns null for an empty body.
            return new Gson().fromJson(requester.get(urls[0]), LoadUnlockCodeRsp.class);
        } catch (Exception e) {
            LogUtil.e("DownloadCodeTask", "download unlock code failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(LoadUnlockCodeRsp rsp) {
        // onPostExecute runs on the main thread, so the callback does too.
        if (callback != null) {
            callback.onPostNetReq(rsp);
        }
    }
}
