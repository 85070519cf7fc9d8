package reminder.alarm;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Lets the user hear a volume while choosing it in VolumePopup: a short beep on the music stream
 * (the stream the alarm tone uses) at the chosen step of that stream's range.
 */
public class VolumeNotifier {

    private final AudioManager audioManager;
    // One generator for all notifiers, so a new popup's notifier releases the last one's.
    private static ToneGenerator tone;
    private static int tonePercent = -1;

    public VolumeNotifier(Activity activity) {
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** label names the setting being chosen; the beep itself says the volume. */
    public void notifyVolume(int volume, String label) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int percent = max > 0 ? (volume * 100) / max : 0;
        try {
            if (tone == null || percent != tonePercent) {
                if (tone != null) {
                    tone.release();
                }
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, percent);
                tonePercent = percent;
            }
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            // no audio output available
            tone = null;
        }
    }
}
