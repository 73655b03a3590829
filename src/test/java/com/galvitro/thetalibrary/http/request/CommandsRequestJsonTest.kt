/*
 * Serialises request bodies with a Moshi built from KotlinJsonAdapterFactory and checks which keys
 * appear. Fields that were never given are left out rather than written as null.
 */
package com.galvitro.thetalibrary.http.request

import com.galvitro.thetalibrary.http.request.commands.CameraSetOptions
import com.galvitro.thetalibrary.http.request.commands.CommandsNameOSC2
import com.galvitro.thetalibrary.objects.Options
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The body posted to /osc/commands/execute and /osc/commands/status. */
class CommandsRequestJsonTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun setOptionsCommandCarriesOnlyTheOptionsSet() {
        val request = CommandsRequest(
            CommandsNameOSC2.CAMERA_SET_OPTIONS.value,
            CameraSetOptions(Options(captureMode = "image", _colorTemperature = 5100))
        )

        val json = moshi.adapter(CommandsRequest::class.java).toJson(request)

        // Reading back through the generic Map adapter turns every JSON number into a Double,
        // which is why 5100 is compared as 5100.0.
        @Suppress("UNCHECKED_CAST")
        val body = moshi.adapter(Map::class.java).fromJson(json) as Map<String, Map<String, Map<String, Any>>>
        assertEquals("camera.setOptions", body["name"])
        // Only the two options passed to Options appear; every other option is absent from the
        // map.
        val options = body["parameters"]!!["options"]!!
        assertEquals(mapOf("captureMode" to "image", "_colorTemperature" to 5100.0), options)
        assertFalse(body["parameters"]!!.containsKey("sessionId"))
    }

    @Test
    fun statusRequestSendsTheSessionOnlyWhenGiven() {
        val adapter = moshi.adapter(StatusRequest::class.java)

        // With no sessionId the key is dropped, not sent as null; when one is given, it is written
        // after id.
        assertEquals("""{"id":"12"}""", adapter.toJson(StatusRequest("12")))
        assertEquals("""{"id":"12","sessionId":"SID_1"}""", adapter.toJson(StatusRequest("12", "SID_1")))
    }
}
