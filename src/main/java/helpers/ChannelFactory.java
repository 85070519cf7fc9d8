package helpers;

import android.app.NotificationChannel;

/**
 * Makes the notification channels the app registers (API 26 and later).
 */
public abstract class ChannelFactory {

    public static NotificationChannel createChannel(String channelId, String channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
