/*
 * Tests the settings screens and the ad banner against the billing stub, whose owned products come
 * only from BillingClient.ownedForTests. overview() opens settings from the main menu and builds
 * the started activity from its intent, because Robolectric records activity starts without
 * running them. awaitAds polls until the cached ads state and the banner agree. The set is static,
 * so unpaid() empties it after each test, and a purchase added in one test does not carry into the
 * next.
 */
package net.fennorex.notesandfolders

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.AdView
import net.fennorex.notesandfolders.main.vGlobalVars
import net.fennorex.notesandfolders.settings.SettingsContactActivity
import net.fennorex.notesandfolders.settings.SettingsOverviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun unpaid() = BillingClient.ownedForTests.clear()

    private fun overview(): SettingsOverviewActivity {
        val app = AppDriver()
        app.mainMenu(R.id.settings)
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(SettingsOverviewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsOverviewActivity::class.java, intent).setup().get()
    }

    private fun adState(activity: SettingsOverviewActivity) =
            activity.findViewById<TextView>(R.id.activity_settings_buttonRemoveAds_text)

    /** Lets the billing query, which runs on its own thread, report back to the main thread. */
    private fun awaitAds(app: AppDriver, state: Int, shown: Boolean) {
        val adSpace = app.view<ConstraintLayout>(R.id.adSpace_topFixed)
        // Up to 200 rounds of idling the main looper and sleeping 10 ms, about two seconds, before
        // the test fails with the last state seen.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // The banner counts as shown only when the ad space holds exactly one child and that
            // child is an AdView.
            if (vGlobalVars.ads_cachedState == state && (adSpace.childCount == 1 && adSpace.getChildAt(0) is AdView) == shown) return
            Thread.sleep(10)
        }
        throw AssertionError("ads state ${vGlobalVars.ads_cachedState}, banner views ${adSpace.childCount}")
    }

    @Test
    fun settingsShowUnpaidStateAndLaunchThePurchaseFlow() {
        val settings = overview()
        assertEquals("Remove ads", adState(settings).text.toString())
        assertEquals(1f, adState(settings).alpha)
        // The stub's flow reports USER_CANCELED at once, so the button neither finishes the screen
        // nor starts an activity nor changes its label.
        settings.findViewById<View>(R.id.activity_settings_buttonRemoveAds).performClick()
        assertFalse(settings.isFinishing)
        assertNull(shadowOf(settings).nextStartedActivity)
        assertEquals("Remove ads", adState(settings).text.toString())
    }

    @Test
    fun settingsShowOwnedPurchase() {
        BillingClient.ownedForTests.add("purchase.no_ads")
        val settings = overview()
        assertEquals("Ads removed", adState(settings).text.toString())
        // An owned purchase dims the button from alpha 1 to 0.38 and changes its label.
        assertEquals(0.38f, adState(settings).alpha)
    }

    @Test
    fun helpAndContact() {
        val settings = overview()
        settings.findViewById<View>(R.id.activity_settings_buttonHilfeKontakt).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(SettingsContactActivity::class.java.name, intent.component!!.className)
        val mailApp = ComponentName("mail.app", "mail.app.Compose")
        // Registers an activity that accepts SENDTO with a mailto scheme, so the package manager
        // has a handler for the contact mail.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        }
        val contact = Robolectric.buildActivity(SettingsContactActivity::class.java, intent).setup().get()
        contact.findViewById<View>(R.id.emailAddress).performClick()
        val mail = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail goes out as a bare mailto: URI, with the recipient carried in EXTRA_EMAIL.
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("support@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        contact.findViewById<View>(R.id.toolbar_close_touchField).performClick()
        assertTrue(contact.isFinishing)
        // A fresh instance checks that the back key closes the contact screen just as the
        // toolbar's close field does.
        val again = Robolectric.buildActivity(SettingsContactActivity::class.java, intent).setup().get()
        again.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(again.isFinishing)
    }

    @Test
    fun bannerFollowsThePurchaseState() {
        val unpaid = AppDriver()
        awaitAds(unpaid, vGlobalVars.ADS_CACHED_STATE_NORMAL, true)
        // The first activity is destroyed before the purchase is owned, so the second driver reads
        // the owned state from its own start.
        unpaid.controller.pause().stop().destroy()
        BillingClient.ownedForTests.add("purchase.no_ads")
        val paid = AppDriver()
        awaitAds(paid, vGlobalVars.ADS_CACHED_STATE_REMOVED, false)
    }
}
