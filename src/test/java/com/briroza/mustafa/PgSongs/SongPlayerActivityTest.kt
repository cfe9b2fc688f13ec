/*
 * Tests SongPlayerActivity, opened as a tap on the third row would open it, against Robolectric's
 * shadow MediaPlayer. The shadow is told the track's length before the activity prepares it. The
 * main looper's fake clock, advanced by idle calls, drives playback time. A background
 * update_seekBar thread polls the player, and its posts also need the looper to run. The shared
 * helpers from MainActivityTest cover the store fallback and the banner.
 */
package com.briroza.mustafa.PgSongs

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.briroza.mustafa.PgSongs.activities.SongPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SongPlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Property initializers and init blocks run in declaration order, so this registers the length
     * before the controller below prepares the player.
     */
    init {
        // Robolectric plays no audio: it asks for the track's length instead.
        val track = DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.m3}")
        // 125000 ms of duration and no preparation delay: 125000 ms is 2 min 5 s, shown as "2:05".
        ShadowMediaPlayer.addMediaInfo(track, ShadowMediaPlayer.MediaInfo(125000, 0))
    }

    /** The player, opened with the extras a tap on the third row sends. */
    private val controller = Robolectric.buildActivity(SongPlayerActivity::class.java,
        Intent(app, SongPlayerActivity::class.java).putExtra("name", "دبكة عرب بالطيارة").putExtra("position", 2)).setup()
    private val player = controller.get()
    private val play = player.findViewById<ImageView>(R.id.music_play)
    private val state = player.findViewById<TextView>(R.id.txt_play_state)
    private val seekBar = player.findViewById<SeekBar>(R.id.seekBar)
    private val store = "http://play.google.com/store/apps/details?id=com.briroza.mustafa.PgSongs"

    /**
     * The resource id the shown drawable was created from, which tells the play and pause icons
     * apart.
     */
    private fun icon() = shadowOf(play.drawable).createdFromResId

    private fun animating() = (player.findViewById<ImageView>(R.id.img_song_anim).background as AnimationDrawable).isRunning

    /**
     * If the click started nothing, the null from the shadow fails here, since the return type is
     * non-null.
     */
    private fun tap(id: Int): Intent {
        player.findViewById<TextView>(id).performClick()
        return shadowOf(player).nextStartedActivity
    }

    @Test
    fun playsThePickedTrackAndTogglesPause() {
        // Position 2 picks R.raw.m3, the track one past the position.
        assertEquals(R.raw.m3, shadowOf(player.mp).sourceResId)
        assertTrue(player.mp.isPlaying)
        assertEquals("دبكة عرب بالطيارة", player.findViewById<TextView>(R.id.title_song).text.toString())
        assertEquals("2:05", player.findViewById<TextView>(R.id.totalTime).text.toString())
        assertEquals(R.drawable.ic_pause, icon())
        assertTrue(animating())

        play.performClick()
        assertFalse(player.mp.isPlaying)
        assertEquals(R.drawable.ic_play, icon())
        assertEquals("أيقاف", state.text.toString())
        assertFalse(animating())

        play.performClick()
        assertTrue(player.mp.isPlaying)
        assertEquals(R.drawable.ic_pause, icon())
        assertEquals("تشغيل", state.text.toString())
        assertTrue(animating())

        // 130 s of fake time passes the 125 s length, so the shadow completes playback and the
        // completion path resets the icon, label and animation.
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS)
        assertFalse(player.mp.isPlaying)
        assertEquals(R.drawable.ic_play, icon())
        assertEquals("أيقاف", state.text.toString())
        assertFalse(animating())
        play.performClick()
        assertTrue("a tap after the end plays again", player.mp.isPlaying)
    }

    @Test
    fun draggingSeeksAndTheBarFollowsPlayback() {
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // fromUser false is how the activity's own progress updates arrive, and these must not
        // seek.
        listener.onProgressChanged(seekBar, 30000, false)
        ShadowLooper.idleMainLooper()
        assertTrue("a progress set by the code does not seek", player.mp.currentPosition < 30000)
        listener.onProgressChanged(seekBar, 60000, true)
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
        // 60000 plus the 10 s just idled gives about 70000 ms.
        assertTrue("the drag seeks", player.mp.currentPosition in 70000 until 71000)

        // Real time lets the background poller run. Fake time stands still, so it still reads
        // about 70000, and the idle runs the update it posted.
        Thread.sleep(2500)
        ShadowLooper.idleMainLooper()
        assertTrue("the bar follows the position", seekBar.progress in 70000 until 71000)
        val elapsed = player.findViewById<TextView>(R.id.currentTime)
        // 70000 ms formats as 1 min 10 s.
        assertEquals("1:10", elapsed.text.toString())
        assertFalse("set on the UI thread, the label is laid out again", elapsed.isLayoutRequested)
    }

    @Test
    fun buttonsOpenTheStoreShareAndPrivacyPolicy() {
        assertEquals("market://details?id=com.briroza.mustafa.PgSongs", tap(R.id.btn_like).dataString)
        assertEquals("https://play.google.com/store/search?q=pub :Sample Developer", tap(R.id.btn_more).dataString)
        val send = tap(R.id.btn_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(player.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(player.getString(R.string.share_body) + "\n" + store, send.getStringExtra(Intent.EXTRA_TEXT))
        val policy = tap(R.id.btn_privace_policy)
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertTrue(policy.dataString!!.contains("privacy_policy.html"))
    }

    @Test
    fun likeFallsBackToTheWebPageWithNoStoreApp() {
        onlyABrowserTakesLinks()
        assertEquals(store, tap(R.id.btn_like).dataString)
    }

    @Test
    fun backReleasesThePlayerAndLeaves() {
        // Finds the thread running update_seekBar by its stack frames. The one with the highest id
        // is taken, since threads from earlier players in the same JVM may still be alive.
        val poller = Thread.getAllStackTraces().filterValues { it.any { frame -> frame.methodName.startsWith("update_seekBar") } }.keys.maxBy { it.id }
        // As on a device, a released player throws when asked for its position.
        shadowOf(player.mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)
        player.onBackPressed()
        // END is the shadow's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mp).state)
        assertTrue(player.isFinishing)
        poller.join(3000)
        assertFalse("the seek bar's thread ends with the player", poller.isAlive)
    }

    @Test
    fun leavingWithoutBackReleasesThePlayer() {
        // The full lifecycle without a back press must release the player as well.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mp).state)
    }

    @Test
    fun bannerStaysOnlyWhileThereIsANetwork() {
        assertBannerFollowsTheNetwork(controller, player.findViewById(R.id.ly_sp), player.mAdView)
    }

    @Test
    fun formatsMillisecondsAsMinutesAndSeconds() {
        // 125000 ms gives "2:05", and 75000 ms gives 1 min 15 s, "1:15".
        assertEquals("2:05", player.formateMilliSeccond(125000))
        assertEquals("1:15", player.formateMilliSeccond(75000))
    }
}
