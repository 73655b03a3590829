/*
 * Inflates the app's view-binding classes under the themes their screens use, and checks the view
 * structure those screens rely on. It then inflates the navigation graph and the bottom menu to
 * check that every tab id is a destination of the graph. The only activity created is a bare
 * FragmentActivity, which the navigators need.
 */
package com.galvitro.databinding

import android.app.Application
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.SupportMenuInflater
import androidx.appcompat.view.menu.MenuBuilder
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.iterator
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.FragmentNavigator
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.google.android.material.appbar.AppBarLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The layouts inflate, under the app's themes, into the bindings the screens use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutBindingsTest {
    /**
     * Wraps the application context in the given theme, so the attributes the layouts resolve come
     * from that style.
     */
    private fun inflater(theme: Int) = LayoutInflater.from(
        ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), theme),
    )

    @Test
    fun activityLayoutsBind() {
        val inflater = inflater(R.style.AppTheme_NoActionBar)
        // SettingsActivity casts the toolbar's layout params to AppBarLayout's.
        val settings = ActivitySettingsBinding.inflate(inflater)
        assertTrue(settings.appBar.toolbar.layoutParams is AppBarLayout.LayoutParams)
        // The binding field and a lookup by id must reach the same view.
        assertSame(settings.container, settings.root.findViewById(R.id.container))
        ActivityServiceBinding.inflate(inflater)
        val splash = ActivitySplashBinding.inflate(inflater)
        // The splash layout's root view is itself the container.
        assertSame(splash.root, splash.container)

        // The shooting layout is inflated under its own theme, and its preset button must sit
        // directly inside the capture-mode icon row.
        val shooting = ActivityShootingBinding.inflate(inflater(R.style.ShootingTheme_NoActionBar))
        assertSame(shooting.captureModeIconLinear, shooting.presetButton.parent)
    }

    @Test
    fun dialogAndViewLayoutsBind() {
        val inflater = inflater(R.style.AppTheme)
        // AccessPointDialog hides the password field by hiding its input layout.
        val accessPoint = DialogAccessPointBinding.inflate(inflater)
        assertSame(accessPoint.passwordEdit, accessPoint.passwordTextInput.editText)
        assertSame(accessPoint.ssidEdit, accessPoint.ssidTextInput.editText)
        DialogConnectFailureBinding.inflate(inflater)
        DialogLockBinding.inflate(inflater)

        // SelfTimerView inflates its merge layout into itself.
        val parent = ConstraintLayout(inflater.context)
        // A merge layout has no root of its own, so the binding needs a parent, and the layout's
        // children end up directly inside that parent.
        val selfTimer = ViewSelfTimerBinding.inflate(inflater, parent)
        assertSame(parent, selfTimer.subText.parent)
    }

    @Test
    fun bottomTabsAreDestinationsOfTheMainGraph() {
        // MainActivity navigates to the id of the selected bottom tab.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).create().get()
        val navigators = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            // The graph's fragment destinations need a FragmentNavigator. The graph is only
            // inflated here and nothing is navigated.
            addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 1))
        }
        val graph = NavInflater(activity, navigators).inflate(R.navigation.nav_graph)
        assertEquals(R.id.mainFragment, graph.startDestinationId)
        val tabs = MenuBuilder(activity).also { SupportMenuInflater(activity).inflate(R.menu.menu_bottom_nav, it) }
        // Every bottom tab id must be a node of the graph, and there must be exactly four tabs.
        for (tab in tabs) assertNotNull(graph.findNode(tab.itemId))
        assertEquals(4, tabs.size())
    }
}
