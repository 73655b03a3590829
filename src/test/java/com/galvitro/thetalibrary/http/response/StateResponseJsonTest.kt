/*
 * Reads two shapes of camera state: StateResponseOSC2, whose keys carry a leading underscore, and
 * StateResponse, whose keys do not. Only StateResponse is also round-tripped.
 */
package com.galvitro.thetalibrary.http.response

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/** /osc/state as the camera sends it, and the shared state the app keeps. */
class StateResponseJsonTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun osc2StateIsRead() {
        // The underscored keys land on plain property names. For example, _recordableTime 1500
        // reads as recordableTime 1500, and batteryLevel 0.67 reads as the Float 0.67f.
        val json = """{"fingerprint":"FIG_0003","state":{"batteryLevel":0.67,"_captureStatus":"idle",
            "_recordedTime":0,"_recordableTime":1500,"_batteryState":"charging","_apiVersion":2,
            "_function":"normal","_cameraError":["BATTERY_HIGH_TEMPERATURE"]}}"""

        val response = moshi.adapter(StateResponseOSC2::class.java).fromJson(json)!!

        assertEquals("FIG_0003", response.fingerprint)
        assertEquals(0.67f, response.state.batteryLevel)
        assertEquals("idle", response.state.captureStatus)
        assertEquals(1500, response.state.recordableTime)
        // _cameraError arrives as a JSON array of strings and is kept as a list.
        assertEquals(listOf("BATTERY_HIGH_TEMPERATURE"), response.state.cameraError)
    }

    @Test
    fun sharedStateIsWrittenAndReadBack() {
        val adapter = moshi.adapter(StateResponse::class.java)
        val json = """{"fingerprint":"FIG_1","state":{"apiVersion":"2.1","batteryLevel":1.0,
            "batteryState":"charged","captureStatus":"shooting","recordableTime":300,"recordedTime":12}}"""

        val state = adapter.fromJson(json)!!

        assertEquals("shooting", state.state.captureStatus)
        // Equality after toJson then fromJson shows every key written is read back under the same
        // name.
        assertEquals(state, adapter.fromJson(adapter.toJson(state)))
    }
}
