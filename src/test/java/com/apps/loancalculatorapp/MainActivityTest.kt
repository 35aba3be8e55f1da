/*
 * Drives MainActivity under Robolectric and checks several behaviours: start-up with its title,
 * four icon tabs, banner and storage permission request; keeping the selected tab when the screen
 * is recreated; which returns recreate the screen; the calculator menu item's fallbacks; and the
 * settings screen it opens. Each test builds the activity with a controller, runs posted work with
 * idle, and reads started intents, permissions and toasts through shadows.
 */
package com.apps.loancalculatorapp

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.apps.loancalculatorapp.Activities.MainActivity
import com.apps.loancalculatorapp.Activities.SettingsActivity
import com.apps.loancalculatorapp.Core.AppContent
import com.apps.loancalculatorapp.Fragments.SettingsFragment
import com.apps.loancalculatorapp.Session.SettingsPreference
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    @After
    fun resetAppContent() {
        AppContent.currentPage = 0
        AppContent.refreshStatus = true
    }

    /**
     * Runs the tasks queued on the main looper, so posted work finishes before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startShowsTitleTabsBannerAndAsksForStorage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Loan Calculator", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertNotNull(activity.findViewById<Toolbar>(R.id.toolbar).overflowIcon)
        val tabs = activity.findViewById<TabLayout>(R.id.details_tabs)
        assertEquals(4, tabs.tabCount)
        // createdFromResId gives the drawable resource each tab icon was loaded from, and it must
        // match ICONS in tab order.
        for (i in 0..3) assertEquals(activity.ICONS[i], shadowOf(tabs.getTabAt(i)!!.icon).createdFromResId)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adView).visibility)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(1, request.requestCode)
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in request.requestedPermissions)
    }

    @Test
    fun subscribedStartShowsNoBanner() {
        // Set before the activity is created, since the banner's visibility is expected to follow
        // this flag at start-up.
        SettingsPreference.getInstance().subscription = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adView).visibility)
    }

    @Test
    fun selectedTabComesBackWhenTheScreenIsRecreated() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<TabLayout>(R.id.details_tabs).getTabAt(3)!!.select()
        // After a tab change, stop and restart are expected to finish this instance and start a
        // new MainActivity, which must then open on page 3.
        controller.pause().stop().restart()
        assertTrue(controller.get().isFinishing)
        val intent = shadowOf(controller.get()).nextStartedActivity
        val again = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(3, again.findViewById<ViewPager>(R.id.container_details).currentItem)
    }

    @Test
    fun backFromSummaryKeepsTheScreenAndBackFromSettingsRecreatesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<View>(R.id.fab).performClick()
        idle()
        // After coming back from the summary, a full restart through to resume must leave the same
        // activity running.
        controller.pause().stop().restart().start().resume()
        assertFalse(activity.isFinishing)
        shadowOf(activity).clickMenuItem(R.id.settings_action)
        idle()
        // After the settings screen, restart alone must already finish the activity so that it is
        // recreated.
        controller.pause().stop().restart()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun calculatorFallsBackToTheCategoryThenToAToast() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // matches the intent, instead of always succeeding.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Registered only in Robolectric's package manager, with a filter for ACTION_MAIN and the
        // calculator category.
        val calculator = ComponentName("org.example.calc", "org.example.calc.Main")
        val packageManager = shadowOf(activity.packageManager)
        packageManager.addActivityIfNotPresent(calculator)
        packageManager.addIntentFilterForActivity(calculator,
            IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_APP_CALCULATOR)
                // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity only
                // match filters that declare it.
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        shadowOf(activity).clickMenuItem(R.id.calculator_action)
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_APP_CALCULATOR))
        packageManager.removeActivity(calculator)
        shadowOf(activity).clickMenuItem(R.id.calculator_action)
        assertEquals("You don't have any supported calculator application", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsItemOpensTheSettingsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.settings_action)
        idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        assertEquals("Settings", settings.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(settings.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.adView).visibility)
        // Found through the platform fragmentManager, not supportFragmentManager.
        val fragment = settings.fragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        assertNotNull(fragment.findPreference("subscriptions"))
        // Up navigation from settings is expected to lead back to MainActivity.
        assertEquals(MainActivity::class.java.name, settings.supportParentActivityIntent!!.component!!.className)
    }
}
