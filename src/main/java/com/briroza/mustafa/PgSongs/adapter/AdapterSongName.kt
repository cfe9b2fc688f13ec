/*
 * Builds a numbered row for each song and, on a tap, opens SongPlayerActivity with the song's name
 * and position, sometimes showing the interstitial ad first. The choice rests on an "open_song"
 * count in the "save" preferences: the stored value read before the tap is compared with 2, while
 * the adapter's own field is incremented and written back. When the ad is shown, the player is
 * started from the ad's close listener instead.
 */
package com.briroza.mustafa.PgSongs.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import com.briroza.mustafa.PgSongs.R
import com.briroza.mustafa.PgSongs.activities.SongPlayerActivity
import com.briroza.mustafa.PgSongs.model.ListSong
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.util.ArrayList

class AdapterSongName(
    var context: Context,
    var list_songs: ArrayList<ListSong>,
    var interstitial: InterstitialAd
) : BaseAdapter() {
    @SuppressLint("ViewHolder", "SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.row_song_title, null)
        val name_song = view.findViewById<TextView>(R.id.name_song)
        val num_song = view.findViewById<TextView>(R.id.num_song)
        val ly_song = view.findViewById<LinearLayout>(R.id.ly_row_song)
        name_song.text = list_songs[position].name
        // Rows are numbered from 1, so position 0 shows " - 1".
        num_song.text = " - ${position + 1}"


        val typeface = Typeface.createFromAsset(context.assets, "fonts/Flat.ttf")
        name_song.typeface = typeface
        num_song.typeface = typeface
        // Even positions (the first, third and fifth rows) get the accent colour, and the others
        // keep the layout's colour.
        if (position % 2 == 0) {
            name_song.setTextColor(context.resources.getColor(R.color.color))
        }

        ly_song.setOnClickListener {
            i = Intent(context, SongPlayerActivity::class.java)
            i.putExtra("name", list_songs[position].name)
            i.putExtra("position", position)

            shared = context.getSharedPreferences("save", Context.MODE_PRIVATE)
            // The stored counter decides whether the ad is shown; the field counter is what gets saved
            val lastOpen = shared.getInt("open_song", 2)
            open_song++
            shardP(open_song, "open_song")

            // For a new adapter with nothing stored, the first tap reads the default 2 and tries
            // the ad, storing 0. The next taps store 1 and then 2, so the fourth tap reads 2 and
            // tries the ad again.
            if(lastOpen==2){
                open_song=0;
                shardP(open_song, "open_song")
                if (interstitial.isLoaded) {
                    interstitial.show()
                }else{
                    context.startActivity(i)
                }
            }else{
                context.startActivity(i)
            }


            // Replaced on every tap. When the shown ad is closed, it loads the next ad and opens
            // the player with the Intent last stored in i.
            interstitial.adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitial.loadAd(AdRequest.Builder().build())
                    context.startActivity(i)
                    super.onAdClosed()
                }
            }
        }
        return view;
    }

    /**
     * Writes one int under the given key into the same "save" file the click handler reads.
     * apply() saves asynchronously.
     */
    fun shardP(state: Int, nameFile: String) {
        val sp = context.getSharedPreferences("save", Context.MODE_PRIVATE)
        val edit = sp.edit()
        edit.putInt(nameFile, state)
        edit.apply()
    }

    override fun getItem(position: Int): Any {
        return list_songs[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list_songs.size
    }

    lateinit var i: Intent
    lateinit var shared: SharedPreferences
    /**
     * Starts at 0 for each new adapter, whatever count is already stored.
     */
    var open_song: Int = 0

}
