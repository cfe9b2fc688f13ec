/*
 * Plays one bundled song, picked by list index from the launching intent, with a play/pause
 * toggle, a seek bar, elapsed and total time labels, an animated background and a banner ad.
 * onCreate builds the fixed song list, creates the MediaPlayer for the chosen entry, starts it and
 * then wires the controls. The flag is_start (1 playing, 0 paused or finished) decides what the
 * play button does and is kept in step with its icon, state label and animation. A background
 * thread from update_seekBar polls the player each second to move the seek bar, and soundTime
 * refreshes the elapsed label. Further buttons open the store page, a publisher search, a share
 * chooser and a privacy page.
 */
package com.briroza.mustafa.PgSongs.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.briroza.mustafa.PgSongs.R
import com.briroza.mustafa.PgSongs.model.ListSong
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class SongPlayerActivity : AppCompatActivity() {
    /**
     * Filled once by load_list_song. It must be loaded before mp is created, because the intent's
     * index picks an entry here.
     */
    val listSong = ArrayList<ListSong>()
    lateinit var mp: MediaPlayer
    /**
     * Index into listSong, taken from the "position" extra; any value outside 0..23 throws when
     * the list is read.
     */
    var position_song = 0
    /**
     * 1 while playing, 0 while paused or after completion; the play button's click handler
     * branches on it.
     */
    var is_start: Int = 0
    lateinit var currentTime: TextView
    lateinit var totalTime: TextView
    lateinit var animationDrawable: AnimationDrawable
    lateinit var txt_play_state: TextView
    lateinit var mAdView: AdView
    lateinit var path: String
    lateinit var name: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song_player)

        //ads
        var adView = AdView(this)
        adView.adSize = AdSize.SMART_BANNER
        adView.adUnitId = getString(R.string.banner_ads)
        MobileAds.initialize(this, getString(R.string.banner_ads))
        // The banner that is loaded is the view from the layout; onResume later removes and
        // re-adds this same view depending on connectivity.
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)









        totalTime = findViewById(R.id.totalTime)
        txt_play_state = findViewById(R.id.txt_play_state)
        currentTime = findViewById(R.id.currentTime)

        
        
        // The "position" extra is required: the !! throws if the intent carries no extras.
        position_song = intent.extras!!.getInt("position")
        load_list_song()
        // Created from a raw resource id, so the player is already prepared and can be started at
        // once.
        mp = MediaPlayer.create(this, listSong[position_song].path)

        try {
            var title_song: TextView = findViewById(R.id.title_song)
            title_song.text = listSong[position_song].name
        } catch (e: Exception) {
        }
        mp.start()
        is_start = 1
        // Starts the first polling thread; each later resume from the play button starts another
        // one.
        update_seekBar()
        findViewById<ImageView>(R.id.music_play).setImageResource(R.drawable.ic_pause)
        try {
            totalTime.text = formateMilliSeccond(mp.duration.toLong())
        } catch (e: Exception) {

        }

        // On completion only the flag and the UI return to the paused state; a later mp.start()
        // from the button plays a completed MediaPlayer again from the beginning.
        mp.setOnCompletionListener {
            is_start = 0
            txt_play_state.text = "أيقاف"
            findViewById<ImageView>(R.id.music_play).setImageResource(R.drawable.ic_play)
            // animationDrawable is assigned further down in onCreate, so it is set before playback
            // can end and this listener runs.
            animationDrawable.stop()

        }
        findViewById<ImageView>(R.id.img_song_anim).setBackgroundResource(R.drawable.song_anim)
        // The cast fails if song_anim is not an animation-list drawable.
        animationDrawable = findViewById<ImageView>(R.id.img_song_anim)
                .background as AnimationDrawable
        animationDrawable.start()

        findViewById<ImageView>(R.id.music_play).setOnClickListener {
            // Re-reads the total on every tap, so the label is filled even if the read in onCreate
            // failed.
            totalTime.text = formateMilliSeccond(mp.duration.toLong())
            if (is_start == 1) {
                mp.pause()
                findViewById<ImageView>(R.id.music_play).setImageResource(R.drawable.ic_play)
                is_start = 0
                txt_play_state.text = "أيقاف"
                animationDrawable.stop()
            } else if (is_start == 0) {
                mp.start()
                // A poller from an earlier play may still be running, so more than one thread can
                // update the bar at the same time.
                update_seekBar()
                findViewById<ImageView>(R.id.music_play).setImageResource(R.drawable.ic_pause)
                is_start = 1
                txt_play_state.text = "تشغيل"
                animationDrawable.start()
            }

        }

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress set by the polling thread also fires this callback with fromUser false,
                // so only user drags seek the player.
                if (fromUser) {
                    try {
                        // The bar's max is the duration in milliseconds, so progress is a
                        // millisecond position passed straight to seekTo.
                        mp.seekTo(progress)
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        findViewById<TextView>(R.id.btn_like).setOnClickListener {
            // The market: scheme opens the store app; if no activity handles it, the catch falls
            // back to the web store page.
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }

        }
        findViewById<TextView>(R.id.btn_more).setOnClickListener {
            try {
                var intent = Intent(Intent.ACTION_VIEW)
                // Searches the store for the publisher's apps; if that fails, the fallback opens
                // this app's own page.
                intent.data = Uri.parse("https://play.google.com/store/search?q=pub :Sample Developer")
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }

        }
        findViewById<TextView>(R.id.btn_share).setOnClickListener {
            val intent = Intent(android.content.Intent.ACTION_SEND)
            intent.type = "text/plain"
            // The share text is the string resource followed by a web store link built from the
            // package name.
            val body = getString(R.string.share_body) + "\nhttp://play.google.com/store/apps/details?id=" + applicationContext.packageName
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title))
            intent.putExtra(Intent.EXTRA_TEXT, body)
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)))

        }

        findViewById<TextView>(R.id.btn_privace_policy).setOnClickListener {
            val url = "https://firebasestorage.googleapis.com/v0/b/songs.example/o/pubgSong_privacy_policy%2Fprivacy_policy.html?alt=media&token=YOUR_DOWNLOAD_TOKEN"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }


    }

    /**
     * Hours are dropped because minutes are taken after modulo one hour: 3,725,000 ms (1 h 2 min 5
     * s) gives 125,000 ms, so 2 minutes and 5 seconds, "2:05". Minutes are not zero-padded.
     */
    fun formateMilliSeccond(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""


        // Splits milliseconds into whole minutes and leftover seconds; for example, 125000 ms
        // gives minutes = 2 and seconds = 5, formatted as "2:05".
        var minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        var seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()

        // Pads seconds to two digits, so 7 becomes "07".
        if (seconds < 10)
            secondsString = "0$seconds"
        else
            secondsString = "" + seconds

        finalTimerString = "$minutes:$secondsString"


        return finalTimerString
    }

    /**
     * The order here sets which song each "position" index plays: 24 entries give indices 0 to 23.
     */
    private fun load_list_song() {
        listSong.add(ListSong("أغنية اكو عرب بالطيارة الاصلية", R.raw.m1))
        listSong.add(ListSong("مو فوز او خسارة", R.raw.m2))
        listSong.add(ListSong("دبكة عرب بالطيارة", R.raw.m3))
        listSong.add(ListSong("شباب وصبابا انرجي الكل يلعب بوبجي", R.raw.m4))
        listSong.add(ListSong("بوبجي رأس السنة", R.raw.m5))
        listSong.add(ListSong("راب بوبجي بوبجي", R.raw.m6))
        listSong.add(ListSong("قربي ياحلوة قربي", R.raw.m7))
        listSong.add(ListSong("احلى معزوفة بوبجي", R.raw.m8))
        listSong.add(ListSong("مين منا ما بيلعب بوبحي", R.raw.m9))
        listSong.add(ListSong("علي الدلفي ببجي الحشد", R.raw.m10))
        listSong.add(ListSong("شكد عزيز الكار", R.raw.m11))
        listSong.add(ListSong("وينه ويناه", R.raw.m12))
        listSong.add(ListSong("تعال اشبعك موت", R.raw.m13))
        listSong.add(ListSong("يله ننزل بالمطار هو هو", R.raw.m14))
        listSong.add(ListSong("دبكة سورية عراقية 2019 يلا نلعب بوبجي خلينا نصور سلفي", R.raw.m15))
        listSong.add(ListSong("مو يم ربعي وخطاري", R.raw.m16))
        listSong.add(ListSong("أغنية فزاعية", R.raw.m17))
        listSong.add(ListSong("أريد بوبجي نكبل", R.raw.m18))
        listSong.add(ListSong("سعد المجرد", R.raw.m19))
        listSong.add(ListSong("احلى معزوفة جدتي تلعب بوبجي", R.raw.m20))
        listSong.add(ListSong("اغنية ببجي الجديدة هنا ببجي هنا 2019", R.raw.m21))
        listSong.add(ListSong("اغنية بوبجي نور الزين نزلتج وندمان 2019", R.raw.m22))
        listSong.add(ListSong("حصريا اغنية امعط بوبجي", R.raw.m23))
        listSong.add(ListSong("اغنية بوبجي 2019", R.raw.m24))

    }

    private fun soundTime() {
        var seek_bar = findViewById<SeekBar>(R.id.seekBar)
        // Applies the max again on each poll, so the bar's range follows the player's duration.
        seek_bar.max = mp.duration
        try {
            // Called from update_seekBar's thread: the label is set on the UI thread.
            val elapsed = formateMilliSeccond(mp.currentPosition.toLong())
            runOnUiThread { currentTime.text = elapsed }
        } catch (e: Exception) {
        }
    }

    fun update_seekBar() {
        // Runs off the UI thread; it sets the seek bar's max and progress directly and hands only
        // the elapsed-time text to the UI thread through soundTime.
        var t = Thread({
            // Read once; the loop compares positions against this value.
            var total_duration = mp.duration
            findViewById<SeekBar>(R.id.seekBar).max = total_duration
            var cur_position = 0
            // Polls once per second. The loop ends when the reported position reaches the
            // duration read at thread start, or on an error, such as once the player is released.
            while (cur_position < total_duration) {
                try {
                    Thread.sleep(1000)
                    // While paused, the position stays fixed, so the loop keeps waking each second
                    // without ending until playback resumes and reaches the end.
                    cur_position = mp.currentPosition
                    findViewById<SeekBar>(R.id.seekBar).progress = cur_position
                    soundTime()

                } catch (e: Exception) {
                    break
                }
            }
        })
        t.start()
    }

    override fun onBackPressed() {
        // Releases the player before the default back handling finishes the activity.
        mp.release()
        super.onBackPressed()

    }

    override fun onDestroy() {
        // Also releases the player when the screen goes by another route than back.
        mp.release()
        super.onDestroy()
    }

    override fun onResume() {
        try {
            // Removes the banner and adds it back only when there is an active network, so it is
            // shown only while connected. Any failure is ignored.
            findViewById<RelativeLayout>(R.id.ly_sp).removeView(mAdView)
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // A null activeNetworkInfo means there is no default network, so the banner stays
            // detached.
            if (activeNetwork != null){
                findViewById<RelativeLayout>(R.id.ly_sp).addView(mAdView)
            }
        }catch (e:Exception){

        }

        super.onResume()
    }


}
