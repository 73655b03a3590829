package com.galvitro.databinding

import android.app.Application
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.test.core.app.ApplicationProvider
import com.galvitro.R
import com.google.android.material.appbar.AppBarLayout
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The layouts inflate, under the app's themes, into the bindings the screens use. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutBindingsTest {
    private fun inflater(theme: Int) = LayoutInflater.from(
        ContextThemeWrapper(ApplicationProvider.getApplicationContext<Application>(), theme),
    )

    @Test
    fun activityLayoutsBind() {
        val inflater = inflater(R.style.AppTheme_NoActionBar)
        // SettingsActivity casts the toolbar's layout params to AppBarLayout's.
        val settings = ActivitySettingsBinding.inflate(inflater)
        assertTrue(settings.appBar.toolbar.layoutParams is AppBarLayout.LayoutParams)
        assertSame(settings.container, settings.root.findViewById(R.id.container))
        ActivityServiceBinding.inflate(inflater)
        val splash = ActivitySplashBinding.inflate(inflater)
        assertSame(splash.root, splash.container)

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
        val selfTimer = ViewSelfTimerBinding.inflate(inflater, parent)
        assertSame(parent, selfTimer.subText.parent)
    }
}
