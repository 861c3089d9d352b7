package com.garbenor.download.service;

/**
 * Told the local path of an apk once its download has finished.
 */
public interface ApkDownLoadListener {
    void downLoadSuccess(String path);
}
