package com.lanleza.androidmobility.Sounds;

/**
 * The sounds SoundManager can play.
 */
public enum Sounds {
    /** A short beep, played once a second while a trip offer counts down. */
    BEEP_CALL,
    /** An attention sound, played when a trip offer is shown. */
    TRIP_QUEST
}
