/*
 * Parses canned command replies with a reflective-factory Moshi and checks the nested results, the
 * entries list and the error object. It also checks that a reply survives a write-and-read round
 * trip.
 */
package com.galvitro.thetalibrary.http.response

import com.galvitro.thetalibrary.values.Errors
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Replies of /osc/commands/execute: results and the error object. */
class CommandsResponseJsonTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val adapter = moshi.adapter(CommandsResponse::class.java)

    @Test
    fun doneReplyCarriesOptionsAndEntries() {
        // A done reply: results holds totalEntries, one entry and an options object. There is no
        // error key, so error reads as null.
        val json = """{"name":"camera.listFiles","state":"done","results":{"totalEntries":1,
            "entries":[{"name":"R0010001.JPG","fileUrl":"http://127.0.0.1/R0010001.JPG","size":4051440,
            "_projectionType":"Equirectangular","width":6720}],"options":{"iso":200}}}"""

        val response = adapter.fromJson(json)!!

        assertEquals("done", response.state)
        assertEquals("R0010001.JPG", response.results!!.entries!!.single().name)
        assertEquals(6720, response.results!!.entries!!.single().width)
        assertEquals(200, response.results!!.options!!.iso)
        assertNull(response.error)
    }

    @Test
    fun errorReplyMapsToItsErrorCode() {
        val json = """{"name":"camera.setOptions","state":"error",
            "error":{"code":"invalidParameterValue","message":"Parameter options contains unsupported value."}}"""

        val response = adapter.fromJson(json)!!

        // The wire code string is mapped through Errors.getFromValue, so a renamed enum value
        // fails here.
        assertEquals(Errors.INVALID_PARAMETER_VALUE, Errors.getFromValue(response.error!!.code))
        // Writing the parsed reply and reading it back must give an equal object, so no field may
        // be lost or renamed on output.
        assertEquals(response, adapter.fromJson(adapter.toJson(response)))
    }
}
