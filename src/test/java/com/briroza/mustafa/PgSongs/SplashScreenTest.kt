/*
 * Checks that the splash shows its loading indicator while it stays open, then starts MainActivity
 * and finishes.
 */
package com.briroza.mustafa.PgSongs

import android.view.View
import com.briroza.mustafa.PgSongs.activities.MainActivity
import com.briroza.mustafa.PgSongs.activities.SplashScreen
import com.wang.avi.AVLoadingIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Test
    fun showsTheIndicatorThenHandsOverToTheSongList() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility)
        assertFalse(splash.isFinishing)
        // Waits up to 10 s of real time for the splash to start something, and fails the test if
        // it does not.
        val next = Start.handedOver(splash)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
