/*
 * A shared view model that sends server requests through the inherited request helper and posts
 * each result into a lazily created LiveData field for observers. Each single request wraps its
 * server call in a SimpleSubscriber whose callback assigns the HttpResult to the matching field.
 * Multi-file upload keeps state in uploadImages and uploadIndex across recursive calls, so one
 * batch must finish before another begins.
 */
package com.sysarel.zhongtian.base.viewmodel

import androidx.lifecycle.MutableLiveData
import com.sysarel.zhongtian.app.ZTApplication
import com.sysarel.zhongtian.entity.OtherSetting
import com.sysarel.zhongtian.helper.Constants
import com.sysarel.zhongtian.net.HttpResult
import com.sysarel.zhongtian.net.RequestBodyFactory
import com.sysarel.zhongtian.net.SimpleSubscriber

open class ZTViewModel : BaseViewModel() {

    val authCodeModel by lazy { MutableLiveData<HttpResult<String>>()}
    val htmlModel by lazy { MutableLiveData<HttpResult<String>>()}
    val commonModel by lazy { MutableLiveData<HttpResult<ArrayList<OtherSetting>>>()}
    val uploadModel by lazy { MutableLiveData<HttpResult<String>>() }
    val uploadMultiModel by lazy { MutableLiveData<HttpResult<List<String>>>() }
    /**
     * Holds the returned data of each file uploaded so far in the current batch.
     */
    private val uploadImages = arrayListOf<String>()
    /**
     * A value of -1 means no batch is in progress; otherwise it is the index in files of the file
     * being sent.
     */
    private var uploadIndex = -1

    /**
     * 获取验证码
     */
    fun obtainAuthCode(phone: String) {
        request(ZTApplication.instance.ztServer.obtainAuthCode(phone),
            SimpleSubscriber<String>().apply {
                callback {
                    authCodeModel.value = it
                }
            })
    }

    /**
     * 获取富文本
     */
    fun obtainHtml(dict: String, type: Int) {
        request(ZTApplication.instance.ztServer.obtainHtml(dict, type),
            SimpleSubscriber<String>().apply {
                callback {
                    htmlModel.value = it
                }
            })
    }

    /**
     * 获取配置信息
     */
    fun queryOtherSite() {
        request(ZTApplication.instance.ztServer.queryOtherSite(),
            SimpleSubscriber<ArrayList<OtherSetting>>().apply {
                callback {
                    commonModel.value = it
                }
            })
    }

    /**
     * 上传文件
     */
    fun upload(fileKey: String, filePath: String, type: String) {
        // The type value goes along as an extra form field beside the file part.
        val body = RequestBodyFactory.createUploadBody(hashMapOf("type" to type), fileKey, filePath)
        request(ZTApplication.instance.ztServer.upload(body),
            SimpleSubscriber<String>().apply {
                callback {
                    uploadModel.value = it
                }
            })
    }

    /**
     * 多文件上传文件
     */
    fun uploadMulti(fileKey: String, files: List<String>, type: String) {
        // Only a fresh batch resets state; the recursive calls below keep the collected results.
        if (uploadIndex == -1) {
            uploadImages.clear()
            uploadIndex = 0
        }
        val body = RequestBodyFactory.createUploadBody(hashMapOf("type" to type), fileKey, files[uploadIndex])
        request(ZTApplication.instance.ztServer.upload(body),
            SimpleSubscriber<String>().apply {
                callback {
                    if (it.status == Constants.RESPONSE_OK) {
                        // Null data is stored as an empty string, so the list size still counts
                        // that file.
                        uploadImages.add(it.data ?: "")
                        // With three files, the third success brings the size to 3 and publishes
                        // the batch.
                        if (uploadImages.size == files.size) {
                            // Publishes a copy, so clearing uploadImages below does not empty the
                            // observed list.
                            uploadMultiModel.value = HttpResult(Constants.RESPONSE_OK, "", ArrayList(uploadImages))
                            uploadIndex = -1
                            uploadImages.clear()
                        }else {
                            // Files are sent one at a time: each success starts the next request.
                            uploadIndex++
                            uploadMulti(fileKey, files, type)
                        }
                    }else {
                        // Any failed file ends the batch with its status and message and no data,
                        // and resets state so the next call starts fresh.
                        uploadMultiModel.value = HttpResult(it.status, it.msg, null)
                        uploadIndex = -1
                        uploadImages.clear()
                    }
                }
            })
    }

}
