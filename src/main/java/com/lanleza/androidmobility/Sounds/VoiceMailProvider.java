/*
 * Supplies what the voicemail code needs from the host app: sizes, colours and typeface, last
 * location, the upload callback, recording events, login state, database type and record mode.
 * VoiceMailManager forwards its same-named methods to the instance passed to Init.
 */
package com.lanleza.androidmobility.Sounds;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;

public interface VoiceMailProvider {

    float getVoicemailIconSize();
    Location getLastKnownLocation();
    VoiceMailManager.OnVoicemailUploadCompletedListener sendVoicemailCallback( Context context );
    int voicemailControlBackgroundColor();
    Typeface voicemailControlTypeface();
    int moveIconNormalColor();
    int moveIconHighColor();
    int getVoicemailRecordColor();
    int getVoicemailUploadColor();
    void onRecordingStarted();
    void onRecordingStopped();
    boolean isPrimaryServerLoggedIn();
    int getVoicemailButtonAndTextColor();
    VoiceMailManager.DB_TYPE getVoicemailDBtype();
    RecordVoiceMailButton.RecordMode getRecordMode();

}
