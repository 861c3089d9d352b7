/*
 * Launches the PictureSelector gallery or camera for an Activity and turns the result back into
 * file paths. The pick and capture methods start the selector with compression on, under
 * CHOOSE_REQUEST or REQUEST_CAMERA. The activity must pass its onActivityResult arguments to
 * onPickResult, which accepts only those two codes and hands back the compressed paths.
 */
package com.sysarel.zhongtian.helper

import android.app.Activity
import android.content.Intent
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.sysarel.zhongtian.glide.GlideEngine

/**
 * 图片选择类
 */
object PictureSelectorHelper {

    /**
     * 单选照片
     */
    @JvmStatic
    fun pickSingleImage(activity: Activity) {
        // The camera entry is hidden in the gallery, and the result arrives in the activity's
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isWeChatStyle(true)
            .isCamera(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 多选照片
     */
    @JvmStatic
    fun pickMultipleImage(activity: Activity, max: Int) {
        // max caps how many images can be ticked, and the result uses the same CHOOSE_REQUEST code
        // as single selection.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .isWeChatStyle(true)
            .maxSelectNum(max)
            .isCamera(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }


    /**
     * 拍照
     */
    @JvmStatic
    fun takePicture(activity: Activity) {
        // compress(true) matters here because onPickResult drops any item that was not compressed.
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())
            .compress(true)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.REQUEST_CAMERA)
    }

    /**
     * 图片选择结果处理
     */
    @JvmStatic
    fun onPickResult(requestCode: Int, resultCode: Int, data: Intent?, callback: (selectList: List<String>) -> Unit) {
        // Cancelled results and any other request code are ignored without calling callback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                val pathList = mutableListOf<String>()
                for (media in selectList) {
                    // Only compressed files are kept, by their compressPath, and an uncompressed
                    // item is skipped.
                    if (media.isCompressed) {
                        pathList.add(media.compressPath)
                    }
                }

                // When nothing usable was selected, callback is never called, so callers get no
                // empty-list signal.
                if (pathList.isNotEmpty()) {
                    callback.invoke(pathList)
                }
            }
        }
    }
}
