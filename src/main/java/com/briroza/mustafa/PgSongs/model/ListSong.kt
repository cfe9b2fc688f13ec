/*
 * Holds one song's display name together with an int path.
 */
package com.briroza.mustafa.PgSongs.model

data class ListSong(var name: String, var path: Int)
