/*
 * Robolectric tests for MainActivity that drive the song list, the back dialog and the ad path,
 * then read what the activity started from its shadow. Each test gets a new instance of this
 * class, so every test starts with a freshly set-up activity. In that activity the adapter and the
 * activity hold the stub InterstitialAd, whose callbacks wait on the main looper, so each test
 * chooses how far to run that looper. The two functions at the end are shared with
 * SongPlayerActivityTest: one makes the store app unreachable, and one checks that the banner
 * follows the network.
 */
package com.briroza.mustafa.PgSongs

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.briroza.mustafa.PgSongs.activities.MainActivity
import com.briroza.mustafa.PgSongs.activities.SongPlayerActivity
import com.briroza.mustafa.PgSongs.adapter.AdapterSongName
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * setup() takes the activity through create, start, resume and visible, so the views and the
     * adapter exist before the property initializers below read them.
     */
    private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val list = activity.findViewById<ListView>(R.id.list_song)
    private val store = "http://play.google.com/store/apps/details?id=com.briroza.mustafa.PgSongs"

    /**
     * A null convertView makes the adapter inflate a new, unattached row on every call, so each
     * lookup sees the state the adapter gives it, not a recycled view.
     */
    private fun row(position: Int): View = list.adapter.getView(position, null, list)

    /**
     * The click goes to the row's ly_row_song layout rather than through the ListView's item
     * click.
     */
    private fun tap(position: Int) = row(position).findViewById<LinearLayout>(R.id.ly_row_song).performClick()

    /**
     * Each call removes the intent it returns from the shadow's queue, so null means nothing was
     * started since the last call.
     */
    private fun started(): Intent? = shadowOf(activity).nextStartedActivity

    private fun openDialog(): AlertDialog {
        activity.onBackPressed()
        // Runs anything the back press posted before the latest dialog is read.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Presses a button of the back dialog and runs what the dialog posts: the click, then its
     * dismissal. Other posts may come between, from the seek-bar threads of earlier players.
     */
    private fun choose(button: Int) {
        val dialog = openDialog()
        dialog.getButton(button).performClick()
        // Runs one task at a time and stops as soon as the dialog is dismissed, so tasks posted
        // later stay queued. In exitRequestsAFreshAdShowsItAndFinishes, for example, the stub's
        // onAdLoaded has not run yet when this returns.
        while (dialog.isShowing) ShadowLooper.runMainLooperOneTask()
    }

    @Test
    fun listsTheSongsInOrderUnderItsToolbar() {
        assertNotNull(activity.supportActionBar)
        // Reads R.raw.m1 to m24 by reflection, so the list must hold exactly those tracks in that
        // order: position 0 has path R.raw.m1, and position 23 has R.raw.m24.
        val tracks = (1..24).map { R.raw::class.java.getField("m$it").getInt(null) }
        assertEquals(tracks, activity.listSong.map { it.path })
        assertEquals(24, list.adapter.count)
        val accent = activity.resources.getColor(R.color.color)
        for (position in 0 until 24) {
            val name = row(position).findViewById<TextView>(R.id.name_song)
            assertEquals(activity.listSong[position].name, name.text.toString())
            // The label is the 1-based position: row 0 shows " - 1" and row 23 shows " - 24".
            assertEquals(" - ${position + 1}", row(position).findViewById<TextView>(R.id.num_song).text.toString())
            assertNotSame(Typeface.DEFAULT, name.typeface)
            // Only even rows use the accent colour: rows 0, 2 and 4 do, and rows 1, 3 and 5 don't.
            assertEquals(position % 2 == 0, name.currentTextColor == accent)
        }
    }

    @Test
    fun firstTapShowsTheAdAndOpensThePlayerWhenItCloses() {
        val interstitial = (list.adapter as AdapterSongName).interstitial
        // Runs the callbacks the stub has already posted, so the next idle runs only what the tap
        // posts.
        ShadowLooper.idleMainLooper()
        tap(4)
        // The tap showed the ad: the stub unloaded it at once, and the player waits for
        // onAdClosed.
        assertNull(started())
        assertFalse(interstitial.isLoaded)
        // Runs the stub's onAdClosed, which starts the player. isLoaded being true afterwards
        // shows that a new ad was requested there.
        ShadowLooper.idleMainLooper()
        val player = started()!!
        assertEquals(SongPlayerActivity::class.java.name, player.component!!.className)
        assertEquals(activity.listSong[4].name, player.getStringExtra("name"))
        assertEquals(4, player.getIntExtra("position", -1))
        assertTrue(interstitial.isLoaded)
    }

    @Test
    fun everyThirdTapTakesTheAdPathAndOpensAtOnceWithNoAdLoaded() {
        // open_song in the "save" preferences reads 0, 1 and 2 after the first three taps, which
        // open at once, and reads 0 again after the fourth tap, which waits for the ad.
        val prefs = activity.getSharedPreferences("save", Context.MODE_PRIVATE)
        val interstitial = (list.adapter as AdapterSongName).interstitial
        // The stub's show() drops the ad the adapter loaded, and the idle runs the onAdClosed it
        // posts before any row is tapped.
        interstitial.show()
        ShadowLooper.idleMainLooper()
        tap(0)
        assertNotNull("no ad loaded: the player opens at once", started())
        assertEquals(0, prefs.getInt("open_song", -1))
        tap(1)
        assertNotNull(started())
        assertEquals(1, prefs.getInt("open_song", -1))
        tap(2)
        assertNotNull(started())
        assertEquals(2, prefs.getInt("open_song", -1))
        // The stub ignores the request and marks an ad as loaded, so the next tap finds one.
        interstitial.loadAd(null)
        tap(3)
        assertNull("the fourth tap shows the ad first", started())
        assertEquals(0, prefs.getInt("open_song", -1))
        // Runs the posted onAdClosed, which opens the player for the fourth row, position 3.
        ShadowLooper.idleMainLooper()
        assertEquals(3, started()!!.getIntExtra("position", -1))
    }

    @Test
    fun privacyPolicyOpensItsPage() {
        activity.findViewById<TextView>(R.id.pp).performClick()
        val view = started()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.contains("privacy_policy.html"))
    }

    @Test
    fun backShowsTheDialogInsteadOfLeaving() {
        val dialog = openDialog()
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        // The title is read through appcompat's alertTitle id, since the dialog is a support
        // AlertDialog.
        assertEquals("أغاني بوبجي 2019", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("يرجى تقيمه"))
        assertEquals("تقيم", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertEquals("خروج", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
        assertEquals("مشاركة التطبيق", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).text.toString())
    }

    @Test
    fun rateOpensTheStoreAppOrElseTheWebPage() {
        choose(DialogInterface.BUTTON_POSITIVE)
        assertEquals("market://details?id=com.briroza.mustafa.PgSongs", started()!!.dataString)

        onlyABrowserTakesLinks()
        choose(DialogInterface.BUTTON_POSITIVE)
        assertEquals(store, started()!!.dataString)
    }

    @Test
    fun shareSendsTheStoreLinkThroughAChooser() {
        choose(DialogInterface.BUTTON_NEUTRAL)
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(activity.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The share text is share_body, a newline, then the store URL.
        assertEquals(activity.getString(R.string.share_body) + "\n" + store, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun exitRequestsAFreshAdShowsItAndFinishes() {
        // The field is private, so it is read by reflection before and after the exit to show that
        // a new InterstitialAd replaces the first one.
        val interstitialField = MainActivity::class.java.getDeclaredField("interstitial").apply { isAccessible = true }
        val first = interstitialField.get(activity)
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
        val fresh = interstitialField.get(activity) as InterstitialAd
        assertNotSame(first, fresh)
        // The stub set loaded when the ad was requested, and choose stopped before the posted
        // onAdLoaded ran.
        assertTrue(fresh.isLoaded)
        // Running onAdLoaded makes the activity show the ad, and the stub's show() clears
        // isLoaded.
        ShadowLooper.idleMainLooper()
        assertFalse("shown once loaded", fresh.isLoaded)
    }

    @Test
    fun bannerStaysOnlyWhileThereIsANetwork() {
        assertBannerFollowsTheNetwork(controller, activity.findViewById(R.id.ly_main), activity.mAdView)
    }

    @Test
    fun subscribesToTheNewsTopic() {
        assertTrue(FirebaseMessaging.getInstance().topics.contains("news"))
    }
}

/** No app takes market:// links any more; a browser takes http ones. */
fun onlyABrowserTakesLinks() {
    val app = RuntimeEnvironment.getApplication()
    // From here on, starting an intent that no registered activity handles throws, as on a device.
    // It holds for the rest of the test.
    shadowOf(app).checkActivities(true)
    val browser = ComponentName("browser.example", "browser.example.Browser")
    shadowOf(app.packageManager).addActivityIfNotPresent(browser)
    shadowOf(app.packageManager).addIntentFilterForActivity(browser,
        IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
}

/**
 * The banner is in its layout; it leaves when the network goes away and the activity is paused
 * and resumed, and comes back the same way with the network.
 */
fun assertBannerFollowsTheNetwork(controller: ActivityController<*>, layout: ViewGroup, banner: View) {
    assertSame(layout, banner.parent)
    val connectivity = controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Kept so that the same network can be restored afterwards.
    val network = connectivity.activeNetworkInfo
    shadowOf(connectivity).setActiveNetworkInfo(null)
    // The banner is expected to change only across a pause and resume, the point where the
    // activity checks the network again.
    controller.pause().resume()
    assertNull(banner.parent)
    shadowOf(connectivity).setActiveNetworkInfo(network)
    controller.pause().resume()
    assertSame("back with the network", layout, banner.parent)
}
