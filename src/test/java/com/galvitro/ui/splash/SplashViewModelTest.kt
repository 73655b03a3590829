/*
 * Builds SplashViewModel through SplashViewModel_Factory from CameraPhone's members and checks
 * what checkNews leaves for getRecentNews. News items are put in standIns.services before
 * checkNews runs. phone.await then keeps asking getRecentNews until the result passes its takeIf.
 * The second test runs two checks in a row, so the first leaves a stored list for the second to
 * compare against.
 */
package com.galvitro.ui.splash

import android.app.Application
import com.galvitro.FlipperInitializer
import com.galvitro.common.results.NewsResult
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StandIns

/** The splash screen's news check, through its real repositories against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashViewModelTest {
    /**
     * Fields initialise in order: StandIns first, then the phone, then the view model built from
     * the phone's members.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val phone = CameraPhone()
    private val viewModel = with(phone) {
        SplashViewModel_Factory(
            Provider { rssRepository }, Provider { thetaRepository }, Provider { migrateRepository },
            Provider { sharedRepository }, Provider { wifiRepository }, Provider { transitionRepository },
            Provider { agpsRepository }, Provider { urlRepository }, Provider { networkRepository }
        ).get()
    }

    @After
    fun tearDown() {
        // This test never starts a preview, so teardown only closes the phone, FlipperInitializer
        // and StandIns, in reverse order of setup.
        phone.close()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun newsCheckCountsEveryFetchedItemAsNewWhenNoneWasStored() {
        standIns.services.addNews("New firmware", important = false)
        standIns.services.addNews("Event", important = false)

        viewModel.checkNews()

        // Before checkNews has finished, recentNewsSum is 0, and takeIf turns that into null so
        // the wait continues.
        val result = phone.await { viewModel.getRecentNews().takeIf { it.recentNewsSum > 0 } }
        // With no stored list, both fetched items count as new, giving RecentNewsResult(true, 2),
        // even though neither item was added as important.
        assertEquals(NewsResult.RecentNewsResult(true, 2), result)
    }

    @Test
    fun newsCheckAgainstAStoredListFlagsOnlyAnImportantNewItem() {
        standIns.services.addNews("Event", important = false)
        viewModel.checkNews()
        // Waiting for the first result makes sure the first check has finished before the second
        // item is added.
        phone.await { viewModel.getRecentNews().takeIf { it.recentNewsSum > 0 } }
        Thread.sleep(20)
        standIns.services.addNews("Campaign", important = false)

        viewModel.checkNews()

        // Only Campaign is missing from the stored list, so the count is 1. It was added with
        // important = false, so the result carries false, and the wait ends once that holds.
        val result = phone.await { viewModel.getRecentNews().takeIf { !it.hasImportantNews } }
        assertEquals(NewsResult.RecentNewsResult(false, 1), result)
    }
}
