/*
 * Checks that R.string.app_name resolves to the app_name entry in the resources Robolectric loads.
 */
package com.galvitro

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The linked resources keep the numbers of the committed R classes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourcesTest {

    @Test
    fun committedIdResolvesToItsResource() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("app_name", context.resources.getResourceEntryName(R.string.app_name))
        // The cn.galvitro R class must carry the same id number as com.galvitro's.
        assertEquals(R.string.app_name, cn.galvitro.R.string.app_name)
    }
}
