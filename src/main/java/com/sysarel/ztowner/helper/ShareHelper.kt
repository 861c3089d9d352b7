package com.sysarel.ztowner.helper

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Sends links and images to a chat or to the timeline; the result comes back in WXEntryActivity,
 * which broadcasts Constants.ACTION_WEI_XIN_SHARE on success.
 */
object ShareHelper {

    @JvmStatic
    fun shareToWeiXinFriend(context: Context, title: String, description: String, url: String) {
        // WXSceneSession sends to a single chat. WXSceneTimeline, below, posts to the timeline.
        shareWebPage(context, title, description, url, SendMessageToWX.Req.WXSceneSession)
    }

    @JvmStatic
    fun shareToWeiXinTimeline(context: Context, title: String, description: String, url: String) {
        shareWebPage(context, title, description, url, SendMessageToWX.Req.WXSceneTimeline)
    }

    @JvmStatic
    fun shareToWeiXinFriend(context: Context, bitmap: Bitmap) {
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail must stay small (under 32 KB), so a 120px copy is sent beside the image.
        val thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true)
        msg.setThumbImage(thumb)
        send(context, msg, "img", SendMessageToWX.Req.WXSceneSession)
    }

    private fun shareWebPage(context: Context, title: String, description: String, url: String, scene: Int) {
        val msg = WXMediaMessage(WXWebpageObject(url))
        msg.title = title
        msg.description = description
        send(context, msg, "webpage", scene)
    }

    private fun send(context: Context, msg: WXMediaMessage, type: String, scene: Int) {
        val req = SendMessageToWX.Req()
        // The prefix plus the current time lets the result in WXEntryActivity be matched to the
        // kind of share.
        req.transaction = type + System.currentTimeMillis()
        req.message = msg
        req.scene = scene
        // A new API object is created and registered on every send. sendReq only hands the request
        // to WeChat, and the outcome arrives later.
        val api = WXAPIFactory.createWXAPI(context, Constants.WEI_XIN_APP_ID, false)
        api.registerApp(Constants.WEI_XIN_APP_ID)
        api.sendReq(req)
    }
}
