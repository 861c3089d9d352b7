/*
 * Builds multipart/form-data bodies for uploads: text fields first, then one file part.
 */
package com.sysarel.zhongtian.net

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLConnection

object RequestBodyFactory {
    /** Multipart form of the given fields plus the file at filePath under fileKey. */
    @JvmStatic
    fun createUploadBody(params: Map<String, String>, fileKey: String, filePath: String): RequestBody {
        val file = File(filePath)
        // The type is guessed from the file extension, so "a.jpg" gives image/jpeg, and an unknown
        // extension falls back to application/octet-stream.
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { builder.addFormDataPart(it.key, it.value) }
        builder.addFormDataPart(fileKey, file.name, RequestBody.create(MediaType.parse(type), file))
        return builder.build()
    }
}
