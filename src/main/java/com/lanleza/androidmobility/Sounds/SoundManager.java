package com.lanleza.androidmobility.Sounds;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

import com.lanleza.androidmobility.database.DB_Setting;

/**
 * Plays the app's short sounds as system tones (there are no sound resources). Called on the UI
 * thread, so it never blocks: the tone plays asynchronously and any failure is only logged.
 */
public class SoundManager {

    private static final String TAG = "SoundManager";

    private static ToneGenerator toneGenerator;
    private static int toneVolume = -1;

    public static void playSound(Sounds sound) {
        try {
            ToneGenerator generator = getGenerator(readVolume());
            if (generator == null) {
                return;
            }
            if (sound == Sounds.TRIP_QUEST) {
                generator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1000);
            } else {
                generator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
        } catch (Exception e) {
            Log.e(TAG, "playSound: " + e.getMessage());
        }
    }

    /**
     * The VOLUME setting, 0..100 (the settings screen's seek bar), as the tone volume; 50 when not a
     * number.
     */
    private static int readVolume() {
        try {
            int volume = Integer.parseInt(DB_Setting.getSetting("VOLUME", "50").getSettingValue());
            return Math.max(0, Math.min(ToneGenerator.MAX_VOLUME, volume));
        } catch (Exception e) {
            return 50;
        }
    }

    /**
     * One generator is reused; it is made again only when the volume setting changes.
     */
    private static ToneGenerator getGenerator(int volume) {
        if (toneGenerator == null || toneVolume != volume) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, volume);
            toneVolume = volume;
        }
        return toneGenerator;
    }
}
