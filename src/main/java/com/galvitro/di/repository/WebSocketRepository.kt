/*
 * Keeps at most one OkHttp WebSocket to the camera in webSocket; connect replaces it and close
 * shuts it. Each pushed JSON message is parsed with the Moshi adapter and fanned out by update
 * into SharedRepository options, ThetaObject state and the caller's callback, on OkHttp's listener
 * thread. onClosed and onFailure clear the field only when it still holds the socket that ended.
 */
package com.galvitro.di.repository

import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.objects.WebSocketObject
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.CaptureStatus
import com.galvitro.thetalibrary.values.Function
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
    private var webSocket: WebSocket? = null

    /**
     * Opens the socket (replacing an open one). Each message the camera pushes updates the state
     * kept in ThetaObject and the options kept in SharedRepository; the control source the camera
     * reports goes to [onCameraControlSource].
     */
    fun connect(onCameraControlSource: (CameraControlSource) -> Unit) {
        // Closing first means a second connect never leaves the earlier socket running.
        close()
        // Built with the Wi-Fi repository's socket factory and the stored CL username and
        // password.
        val client = FlipperInitializer.getThetaOkHttpClient(
            TIMEOUT_SECONDS, wifiRepository.getSocketFactory(), sharedRepository.loadCLUsername(), sharedRepository.loadCLPassword()
        )
        val request = Request.Builder()
            .url("ws://${UrlRepository.cameraAddress(ThetaObject.getHostAddress())}$WEBSOCKET")
            .build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                try {
                    // A message that parses to null is ignored; a parse or update error is logged
                    // and not rethrown.
                    moshiRepository.getWebSocketAdapter().fromJson(text)?.let { update(it, onCameraControlSource) }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // The identity check stops a late callback from a replaced socket from clearing
                // the newer one.
                if (this@WebSocketRepository.webSocket == webSocket) this@WebSocketRepository.webSocket = null
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Timber.e(t)
                if (this@WebSocketRepository.webSocket == webSocket) this@WebSocketRepository.webSocket = null
            }
        })
    }

    fun close() {
        // 1000 is the WebSocket normal-closure code; the field is cleared at once rather than in
        // onClosed.
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
    }

    private fun update(webSocketObject: WebSocketObject, onCameraControlSource: (CameraControlSource) -> Unit) {
        // Options are stored before the control source is read from the same message.
        webSocketObject.options?.let { sharedRepository.updateOptions(it) }
        // A message without options, or with a value getFromValue doesn't map, skips the callback.
        CameraControlSource.getFromValue(webSocketObject.options?._cameraControlSource)?.let(onCameraControlSource)
        webSocketObject.state?.let { state ->
            state.function?.let { Function.getFromValue(it) }?.let { ThetaObject.function = it }
            // Each state field is applied only when present, so a partial message leaves the
            // others as they were.
            state.mySettingChanged?.let { ThetaObject.setMySettingChanged(it) }
            state.captureStatus?.let { ThetaObject.updateCaptureStatus(CaptureStatus.getFromValue(it)) }
        }
    }

    companion object {
        private const val WEBSOCKET = "/osc/websocket"
        private const val TIMEOUT_SECONDS = 15L
        private const val NORMAL_CLOSURE = 1000
    }
}
