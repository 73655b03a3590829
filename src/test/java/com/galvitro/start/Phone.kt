/*
 * Plays the system's part for one app under Robolectric, driving activity controllers through
 * create, pause, stop, restart and destroy and keeping a stack of live ones with the screen's on
 * top. start resolves an intent within the app (others go to outside) and either hands it to an
 * existing activity or builds a new one. settle advances the main looper in steps and feeds every
 * activity the app starts back into start, and back presses Back and reveals the activity below.
 * describe and its helpers turn the screen into text for assertions.
 */
package com.galvitro.start

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's part of a phone under Robolectric: starts an activity of the installed app, then each
 * activity that the one on screen starts, as the system would (the one left behind is stopped, or
 * destroyed when it finished), until no new activity comes for a while.
 */
class Phone(private val app: Application) {
    /**
     * Controller of the activity on screen; null until the first start, so top throws before
     * launch.
     */
    private var current: ActivityController<out Activity>? = null

    /** The activity on screen. */
    val top: Activity get() = current!!.get()

    /** The activities shown so far, in order. */
    val shown = mutableListOf<String>()

    /** Starts the app from its launcher entry and follows it until the screen settles. */
    fun launch(): Activity {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return settle()
    }

    /** Intents for other apps (settings, browser, store ...): a phone leaves the app for them. */
    val outside = mutableListOf<Intent>()

    /** The activities not destroyed, the one on screen last. */
    private val stack = mutableListOf<ActivityController<out Activity>>()

    /**
     * Shows the activity that [intent] names on top of the current one; as the system does, a
     * single-top one already on screen, or a single-task one anywhere (the ones above it are closed),
     * is handed the intent instead (onNewIntent).
     */
    fun start(intent: Intent) {
        // An implicit intent counts as the app's only when it resolves to an activity of this
        // package; anything else, unresolved ones included, goes to outside and the screen stays
        // as it is.
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.takeIf { it.packageName == app.packageName }?.let { ComponentName(it.packageName, it.name) }
        if (component == null) {
            outside += intent
            return
        }
        val type = Class.forName(component.className).asSubclass(Activity::class.java)
        // Drops destroyed activities first, so a finished one is never picked for reuse.
        stack.removeAll { it.get().isDestroyed }
        val launchMode = app.packageManager.getActivityInfo(component, 0).launchMode
        val singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || intent.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0
        // Only the newest instance of the type is considered; it is reused when its launch mode is
        // single-task, or when single-top applies and it is the one on screen.
        val reused = stack.lastOrNull { type.isInstance(it.get()) }
            ?.takeIf { launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || singleTop && it == current }
        if (reused != null) {
            // The intent delivered through onNewIntent names the resolved component.
            intent.setComponent(component)
            // Single-top on screen: only onNewIntent runs, and shown does not grow.
            if (reused == current) {
                reused.newIntent(intent)
                return
            }
            current!!.pause().stop()
            // Activities above the reused one are finished and destroyed, the stopped current one
            // among them.
            while (stack.last() != reused) stack.removeAt(stack.size - 1).apply { get().finish() }.destroy()
            // The reused one gets the intent, then restarts and resumes as the new screen.
            current = reused.newIntent(intent).restart().resume()
            shown += type.simpleName
            return
        }
        // The new activity is created, started and resumed by setup before the previous one is
        // paused.
        val next = Robolectric.buildActivity(type, intent.setComponent(component)).setup()
        current?.let { previous ->
            if (!previous.get().isDestroyed) {
                previous.pause().stop()
                // An activity that called finish is destroyed now; a destroyed one stays in stack
                // until the next start removes it.
                if (previous.get().isFinishing) previous.destroy()
            }
        }
        current = next
        stack += next
        shown += type.simpleName
    }

    /**
     * The user presses Back, unless the activity on screen has finished already; when it finishes, the
     * one below it comes back.
     */
    fun back(): Activity {
        // Back goes to the activity's own handling, which may finish it or start another.
        if (!top.isFinishing) top.onBackPressed()
        settle()
        // After settling, a finishing top is destroyed and removed and the activity below
        // restarts; there must be one below, as stack.last throws on an empty list.
        if (top.isFinishing) {
            stack.remove(current!!.pause().stop().destroy())
            current = stack.last().restart().resume()
            shown += top.javaClass.simpleName
        }
        return settle()
    }

    /**
     * Lets the main looper and the app's background work run, and follows every activity started,
     * until [quiet] passes with no new one.
     */
    fun settle(quiet: Duration = Duration.ofSeconds(3)): Activity {
        val looper = shadowOf(Looper.getMainLooper())
        var still = Duration.ZERO
        while (still < quiet) {
            // Real sleep lets background threads progress while the looper's clock advances by the
            // same step.
            Thread.sleep(STEP.toMillis()) // the app's background work runs in real time
            looper.idleFor(STEP)
            // Each activity the app started is taken from Robolectric's queue and shown, and any
            // start resets the quiet count: with STEP 100 ms and the default 3 s, 30 steps in a
            // row without a start end the loop.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                start(next)
                still = Duration.ZERO
            } else {
                still += STEP
            }
        }
        return top
    }

    /** What the screen shows: the activity, its title, the fragments on it and its bottom tabs. */
    fun describe(activity: Activity = top): String {
        // Lines are joined with a newline and two spaces, so everything after the first line is
        // indented under it.
        val lines = mutableListOf("${activity.javaClass.simpleName} (${activity.title})")
        if (activity is FragmentActivity) {
            val names = activity.supportFragmentManager.fragments.flatMap { visible(it) }
            if (names.isNotEmpty()) lines += "fragments: " + names.joinToString()
        }
        (find(activity.window.decorView, BottomNavigationView::class.java) as BottomNavigationView?)?.let { nav ->
            val tabs = (0 until nav.menu.size()).map { nav.menu.getItem(it) }
            // The selected tab gets a leading *, as in "bottom tabs: *A, B".
            lines += "bottom tabs: " + tabs.joinToString { (if (it.itemId == nav.selectedItemId) "*" else "") + it.title }
        }
        return lines.joinToString("\n  ")
    }

    /**
     * A hidden fragment hides its children too, so the walk stops there.
     */
    private fun visible(fragment: Fragment): List<String> =
        if (!fragment.isVisible) emptyList()
        else listOf(fragment.javaClass.simpleName) + fragment.childFragmentManager.fragments.flatMap { visible(it) }

    /**
     * Depth-first; the first view of the type wins, the root itself included.
     */
    private fun find(view: View, type: Class<out View>): View? = when {
        type.isInstance(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private companion object {
        val STEP: Duration = Duration.ofMillis(100)
    }
}
