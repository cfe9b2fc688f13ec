/*
 * Runs the song-list screen. onCreate sets up a banner and an interstitial ad, subscribes to the
 * "news" messaging topic, and fills listSong with 24 titles, each paired with a raw audio
 * resource. It then gives both the list and the interstitial to AdapterSongName for the list view.
 * onResume attaches the banner to ly_main only while a network is reported, and repeats that check
 * on every resume. Pressing back opens a dialog instead of closing, which offers to rate the app
 * in the store, to share a store link, or to exit after requesting a new interstitial.
 */
package com.briroza.mustafa.PgSongs.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.briroza.mustafa.PgSongs.R
import com.briroza.mustafa.PgSongs.adapter.AdapterSongName
import com.briroza.mustafa.PgSongs.model.ListSong
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging

class MainActivity : AppCompatActivity() {

    /**
     * Must be assigned in onCreate before onResume runs, or the lateinit access there throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdView: AdView

    /**
     * Filled once by load_list_song in onCreate, and the adapter receives this same list object.
     */
    val listSong: ArrayList<ListSong> = java.util.ArrayList()

    /**
     * Created in onCreate and passed to the adapter. setup_interstitial_ads later replaces this
     * field with a new ad, but the adapter keeps the object it was given.
     */
    private lateinit var interstitial: InterstitialAd

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // toolbar
        setSupportActionBar(findViewById(R.id.toolbar))


        val context: Context = this@MainActivity

        //                             banner ads
        val adSize = AdSize.SMART_BANNER
        val adView = AdView(context)
        adView.adSize = adSize
        adView.adUnitId = getString(R.string.banner_ads)
        MobileAds.initialize(context, getString(R.string.banner_ads))
        // mAdView is the banner declared in the layout, and the request below loads into that
        // view.
        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

//      interstitial ads
        interstitial = InterstitialAd(context)
        interstitial.adUnitId = getString(R.string.interstitial_ads_unit)
        // Loading starts here in the background, and no listener is attached, so nothing is shown
        // automatically.
        interstitial.loadAd(AdRequest.Builder().build())

//      subscribe Notifications .
        FirebaseMessaging.getInstance().subscribeToTopic("news")

        // Must run before the adapter is built so the list view starts with all 24 songs.
        load_list_song()
        val adapterSongName = AdapterSongName(context, listSong, interstitial)
        findViewById<ListView>(R.id.list_song).adapter = adapterSongName

        findViewById<TextView>(R.id.pp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val url = "https://firebasestorage.googleapis.com/v0/b/sample-songs.appspot.com/o/pubgSong_privacy_policy%2Fprivacy_policy.html?alt=media&token=YOUR_STORAGE_TOKEN"
                // ACTION_VIEW with an https URI opens the privacy policy page in whatever app
                // handles web links.
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)

            }

        })

    }


    //adding songs to the list .
    private fun load_list_song() {


        // The order here is the order shown in the list, and each title is paired with raw
        // resource m1 to m24 in turn.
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

    /**
     * Requests a fresh interstitial and shows it from onAdLoaded, so it appears only after loading
     * completes rather than when this method returns. isLoaded is checked again before show().
     */
    fun setup_interstitial_ads() {

        //AD(1 interstitial ads)
        interstitial = InterstitialAd(applicationContext)
        interstitial.adUnitId = applicationContext!!.getString(R.string.interstitial_ads_unit)
        val adRequest = AdRequest.Builder().build()
        interstitial.loadAd(adRequest)
        interstitial.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (interstitial.isLoaded) {
                    interstitial.show()
                }
            }
        }

    }

    /**
     * Stores state as an int under the key nameFile in the private "save" preferences file.
     * apply() writes to disk in the background and returns no result.
     */
    fun shardP(state: Int, nameFile: String) {

        val context = applicationContext!!
        // Writing the same nameFile again overwrites the previous state.
        val sp = context.getSharedPreferences("save", Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(nameFile, state)

        editor.apply()

    }

    override fun onResume() {
        // The banner is detached first so it is never added twice. addView on a view that already
        // has a parent throws IllegalStateException.
        // Kept in mAdView: once removed, the banner can no longer be found by its id.
        findViewById<LinearLayout>(R.id.ly_main).removeView(mAdView)
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // activeNetworkInfo is null when there is no default network, so in that case the banner
        // stays detached until a later resume finds one.
        val info = connectivityManager.activeNetworkInfo
        if (info != null) {
            findViewById<LinearLayout>(R.id.ly_main).addView(mAdView)
        }
        super.onResume()
    }

    /**
     * Back never closes the screen directly. Only the dialog's exit button finishes the activity.
     */
    override fun onBackPressed() {
        dialog()

    }

    fun dialog() {

        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
        mBuilder.setTitle("أغاني بوبجي 2019")
        mBuilder.setMessage("اذا اعجبكم  تطبيق اغاني بوبجي 2019 يرجى تقيمه . شكرا لدعمكم!")
        mBuilder.setIcon(R.mipmap.icon_app)
        mBuilder.setPositiveButton("تقيم", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, p1: Int) {
                val uri = Uri.parse("market://details?id=$packageName")
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as its own task, so returning finds this activity as it
                // was.
                myAppLinkToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(myAppLinkToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }

            }
        })
        mBuilder.setNegativeButton("خروج", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, p1: Int) {
                // A new interstitial is requested and the activity then finishes at once. The
                // listener set in setup_interstitial_ads runs only when loading completes.
                setup_interstitial_ads()
                finish()
            }
        })
        mBuilder.setNeutralButton("مشاركة التطبيق", object : DialogInterface.OnClickListener {
            override fun onClick(p0: DialogInterface?, p1: Int) {
                val sendIntent = Intent()
                sendIntent.setAction(Intent.ACTION_SEND)
                sendIntent.setType("text/plain")
                // The share text is share_body followed by a store web link built from this app's
                // package name.
                val s = (getString(R.string.share_body)
                        + "\nhttp://play.google.com/store/apps/details?id="
                        + applicationContext.packageName)
                sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.share_title)
                )
                sendIntent.putExtra(Intent.EXTRA_TEXT, s)
                // createChooser makes the system ask each time which app to share with, using
                // share_title as the chooser's title.
                startActivity(
                    Intent.createChooser(
                        sendIntent,
                        getString(R.string.share_title)
                    )
                )
            }

        })
        mBuilder.show()
    }
}
