/*
 * Builds OkHttp clients: fresh timeout-only clients on each call for general and firmware use, and
 * one digest-authenticated client that is kept in a field and returned on later calls until close
 * clears it.
 */
package com.galvitro

import android.content.Context
import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.SocketFactory
import okhttp3.OkHttpClient

object FlipperInitializer {

    /**
     * Cached digest client; null makes the next getThetaOkHttpClient call build a new one.
     */
    private var okHttpClient: OkHttpClient? = null

    fun initFlipper(context: Context) {}

    fun getOkHttpClient(timeout: Long = 10): OkHttpClient {
        return OkHttpClient
            .Builder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Fixed 15 s connect and read timeouts, plus retry when a connection fails.
     */
    fun getFirmwareOkHttpClient(): OkHttpClient {
        return OkHttpClient
            .Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Digest-auth client; built once and reused until [close] is called.
     */
    fun getThetaOkHttpClient(
        timeout: Long,
        socketFactory: SocketFactory?,
        user: String,
        password: String
    ): OkHttpClient {
        // Only the first call after start or close uses its arguments; later calls return the
        // cached client even if the timeout, socket factory or credentials differ.
        if (okHttpClient == null) {
            val authenticator = DigestAuthenticator(Credentials(user, password))
            // The same map goes to the decorator and the interceptor, so credentials worked out
            // from one digest challenge are reused on later requests.
            val authCache = ConcurrentHashMap<String, CachingAuthenticator>()
            val builder = OkHttpClient.Builder()
                .authenticator(CachingAuthenticatorDecorator(authenticator, authCache))
                .addInterceptor(AuthenticationCacheInterceptor(authCache))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)

            if (socketFactory != null) {
                builder.socketFactory(socketFactory)
            }
            okHttpClient = builder.build()
        }
        return okHttpClient!!
    }

    fun close() {
        okHttpClient = null
    }
}
