package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import reminder.alarm.VolumeNotifier;

/** Dialog for selecting volume.*/
public abstract class VolumePopup {

    /**
     * The popup keeps its state in static fields, so only one volume popup can be active at a
     * time, and opening a new one replaces the old state.
     */
    static Activity activity;
    static int volume;
    static String label;
    static DatabaseHelper dbHelper;
    static VolumeNotifier volumeNotifier;
    static VolumeSeekListener seekListener = new VolumeSeekListener();
    private static View view;
    private static PopupHelper popupDialog;

    /** message contains volume
     * @param msgHandle callback receiving the message
     * @return true
     */
    public static boolean sendVolumeMessage(Handler.Callback msgHandle) {
// Handler auto uses the Looper for the thread it's created in
        Handler handler = new Handler(msgHandle);

// creates a Message object, containing the volume
        Message message = new Message();

// puts the  value into the message
        message.arg1 = volume;

// Sends a message to the Handler on the UI
        handler.sendMessage(message);
        return true;
    } // sendVolumeMessage(..) END


    /** Shows popup for setting volume.
     * @param activityS source activity from which popup started
     * @param alarmButtonPreset preset of button from which popup started
     * @param dbh alarm db handle
     * @param volumen selected integer volume
     * @param labelS text label for selected volume, passed to volume notifier
     * @param msgHandle on dismiss popup sends message with passed handler
     */
    public static void showVolumePopup(Activity activityS,
                                       View alarmButtonPreset,
                                       DatabaseHelper dbh,
                                       int volumen,
                                       String labelS,
                                       Handler.Callback msgHandle) {
        activity = activityS;
        dbHelper = dbh;
        volume = volumen;
        label = labelS;
        volumeNotifier = new VolumeNotifier(activityS);

        popupDialog = new PopupHelper();
        popupDialog.createPopup(activity, 2131492910);

        View contentView = popupDialog.getContentView();

        view = contentView;
        final PopupWindow popupWindow = popupDialog.getPopupWindow();

        AudioManager audioManager = (AudioManager) activity.getApplicationContext().
                getSystemService(Context.AUDIO_SERVICE);

        SeekBar seekBar = (SeekBar) view.findViewById(2131297525);
        // The range is the music stream's maximum, so volume is in device steps, not percent.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        seekBar.setProgress(volumen);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Example: with volume 7 and a maximum of 15, this shows 46 %, because integer division
        // truncates 700/15.
        popupDialog.setMessage(activityS.getString(2131821666) + "   " +
                (volume * 100) / seekBar.getMax() + " %");

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The volume is sent only on dismiss, and it carries the last value set by the
                // listener, or the starting value if the bar was never moved.
                sendVolumeMessage(msgHandle);
            }
        });
        popupDialog.showPopup(activityS, alarmButtonPreset,
                ThemeUtils.getThemeMode(activityS));
    }

    static class VolumeSeekListener
            implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress,
                                      boolean fromUser) {
            // This fires for programmatic changes as well as user changes, because fromUser is not
            // checked.
            volume = progress;

            // The notifier is called on every step while the bar is being dragged.
            volumeNotifier.notifyVolume(volume, label);

            popupDialog.setMessage(activity.getString(2131821666) + "   " +
                    (progress * 100) / seekBar.getMax() + " %");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
