package com.galvitro.di.repository

import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.WebSocketObject
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import timber.log.Timber

/**
 * The camera's WebSocket, over which it pushes its state and options while a shooting or
 * settings screen is open.
 */
@Singleton
class WebSocketRepository @Inject constructor(
    private val moshiRepository: MoshiRepository,
    private val sharedRepository: SharedRepository,
    private val wifiRepository: WifiRepository,
) {
    interface OnWebSocketListener {
        fun onMessage(webSocketObject: WebSocketObject)
        fun onClosed()
    }

    private var webSocket: WebSocket? = null

    val isOpen: Boolean
        get() = webSocket != null

    /**
     * Opens the socket (replacing an open one); listener hears each message and the end.
     */
    fun connect(listener: OnWebSocketListener) {
        close()
        val client = FlipperInitializer.getThetaOkHttpClient(
            TIMEOUT_SECONDS, wifiRepository.getSocketFactory(), sharedRepository.loadCLUsername(), sharedRepository.loadCLPassword()
        )
        val request = Request.Builder()
            .url("ws://${UrlRepository.cameraAddress(ThetaObject.getHostAddress())}$WEBSOCKET")
            .build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    moshiRepository.getWebSocketAdapter().fromJson(text)?.let { listener.onMessage(it) }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (this@WebSocketRepository.webSocket == webSocket) this@WebSocketRepository.webSocket = null
                listener.onClosed()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Timber.e(t)
                if (this@WebSocketRepository.webSocket == webSocket) this@WebSocketRepository.webSocket = null
                listener.onClosed()
            }
        })
    }

    fun close() {
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
    }

    companion object {
        private const val WEBSOCKET = "/osc/websocket"
        private const val TIMEOUT_SECONDS = 15L
        private const val NORMAL_CLOSURE = 1000
    }
}
