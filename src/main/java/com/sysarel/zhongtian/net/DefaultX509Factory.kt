package com.sysarel.zhongtian.net

import java.security.KeyStore

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object DefaultX509Factory {
    @JvmStatic
    fun getX509TrustManager(): X509TrustManager {
        // Platform default trust manager backed by the system trust store
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        factory.init(null as KeyStore?)
        // first throws NoSuchElementException if no X509 trust manager exists.
        return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    }
}
