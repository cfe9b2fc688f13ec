package com.briroza.mustafa.PgSongs;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Must match the custom permission name declared in the Android manifest.
     */
    public static final String C2D_MESSAGE="com.example.songapp.PgSongs.permission.C2D_MESSAGE";
  }
}
