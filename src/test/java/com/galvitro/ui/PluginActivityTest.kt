/*
 * Builds PluginActivity with Robolectric's setup, which runs it up to resumed, and checks that its
 * container holds a PluginWebViewFragment; use closes the controller when the block ends.
 */
package com.galvitro.ui

import com.galvitro.R
import com.galvitro.start.PhoneTestRunner
import com.galvitro.ui.web.PluginWebViewFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The plug-in screen opens with its plug-in page fragment in the container. */
@RunWith(PhoneTestRunner::class)
class PluginActivityTest {
    @Test
    fun opensWithThePluginWebViewFragment() {
        Robolectric.buildActivity(PluginActivity::class.java).setup().use { controller ->
            val screen = controller.get()
            assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is PluginWebViewFragment)
        }
    }
}
