/*
 * Builds and posts local notifications for daily reminders, the app start, purchase offers and
 * item reminders. Each public method follows the same order. On Android O and later it first
 * registers a silent channel without a badge. It then builds a tap PendingIntent for the target
 * activity, configures the notification with NotificationCompat and posts it under the caller's
 * notification ID. Reminders also attach a delete intent that broadcasts to ReminderReceiver2, and
 * the purchase variant can open its activity at once; no state is kept between calls.
 */
package app.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.dds.free.CsAppStartActivity;
import gmin.app.reservations.dds.free.PurchaseProdAct;
import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.rmd.ReminderReceiver2;

import helpers.ChannelFactory;
import helpers.NotificationSetup;

import java.util.Calendar;

public abstract class NotificationHelper {

    /**
     * Posts a high-priority ongoing reminder titled with textMessage; tapping it opens
     * CsAppStartActivity with the message in the extras.
     */
    public static void scheduleDailyReminder(Context context,
                                             String channelID,
                                             String  channelName,
                                             int notificationID,
                                             String textMessage,
                                             int largeIconIdResID)  {


        // Create an explicit intent for an Activity in your app
        Intent intent = null;

        // Notification channels exist only from API 26; on older versions the priority set on the
        // builder takes their role.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = ChannelFactory.createChannel(channelID, channelName, importance);

            channel.setShowBadge(false);

            // A null sound URI makes the channel silent; the audio attributes are given, but there
            // is no sound for them to apply to.
            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());

            // Register the channel with the system. You cannot change the importance
            // or other notification behaviors after this.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        intent = new Intent(context, CsAppStartActivity.class);

        // Set up an intent so that tapping the notifications returns to this app:

        intent.putExtra("tt", "cxxxx");
        // The message travels in the extras, so the launched activity can read it back.
        intent.putExtra("bd", textMessage);

        Calendar calendar = Calendar.getInstance();
        // The request code is minute * 100 + second, so 14:37:05 gives 3705. Distinct codes keep
        // separate PendingIntents, so FLAG_UPDATE_CURRENT does not replace an earlier reminder's
        // extras. Codes repeat every hour, though: 15:37:05 also gives 3705.
        int reqCode = (calendar.get(Calendar.MINUTE) * 100) + calendar.get(Calendar.SECOND);

        // A mutability flag is mandatory on Android 12 and later; FLAG_UPDATE_CURRENT refreshes
        // the extras of a matching existing PendingIntent.
        PendingIntent onTapPendingIntent =
                PendingIntent.getActivity(
                        context,
                        reqCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Removing the notification broadcasts action BE to ReminderReceiver2. Request code 0 and
        // the same intent give every reminder in this class one shared delete PendingIntent.
        Intent onDeleteIntent = new Intent(context, ReminderReceiver2.class);
        onDeleteIntent.setAction("BE");

        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, onDeleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing keeps the notification from a normal swipe dismissal, while auto-cancel removes
        // it when tapped. The large icon comes from channel_small_icon and the small icon from the
        // parameter.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(largeIconIdResID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_small_icon))
                        .setContentTitle(textMessage)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setFullScreenIntent(null, true)
                        .setContentIntent(onTapPendingIntent)
                        .setDeleteIntent(pIntent)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                        .setOngoing(true)
                        .setAutoCancel(true)
                        ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder.setChannelId(channelID);
        }

        // notificationId is a unique int for each notification. You use it to later update the notification
        // or remove it.

        notificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Posts the start notification on the channel named by the channel_id_app_eventst string.
     * textMessage is the title, and textMessageAppName is both the expanded text and the extra
     * handed to CsAppStartActivity.
     */
    public static void showStartNotification(Context context, String textMessage, String textMessageAppName, int largeIconIdResID, int notificationID) {

        // Default importance here, unlike the high importance of the reminders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationSetup.prepare();
            NotificationChannel channel =  ChannelFactory.createChannel(context.getString(R.string.channel_id_app_eventst),  context.getString(R.string.channel_name), importance);

            channel.setShowBadge(false);

            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());

            // Register the channel with the system. You cannot change the importance
            // or other notification behaviors after this.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = null;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        intent = new Intent(context, CsAppStartActivity.class);

        // Set up an intent so that tapping the notifications returns to this app:

        intent.putExtra("tt", "cxxxx");
        intent.putExtra("bd", textMessageAppName);

        // Request code 0 means every start notification shares one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the latest text.
        PendingIntent onTapPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No delete intent is set, so dismissing this notification sends no broadcast.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, context.getString(R.string.channel_id_app_eventst))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(textMessageAppName))
                        .setSmallIcon(largeIconIdResID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_small_icon))
                        .setContentTitle(textMessage)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setFullScreenIntent(null, true)
                        .setContentIntent(onTapPendingIntent)
                        .setSound(null, AudioManager.STREAM_NOTIFICATION)
                        .setOngoing(true)
                        .setAutoCancel(true)
                ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder.setChannelId(context.getString(R.string.channel_id_app_eventst));
        }

        notificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Posts a purchase-offer notification. openPurchaseProduct decides whether tapping it opens
     * PurchaseProdAct. openPurchaseScreen raises importance and priority and also opens that
     * activity immediately.
     */
    public static void showPurchaseNotification(Context context,
                                                String channelID,
                                                String  channelName,
                                                String messageText,
                                                int largeIconResID,
                                                int notificationID,
                                                boolean openPurchaseProduct,
                                                boolean openPurchaseScreen) {

        // With openPurchaseScreen the channel is registered at high importance; otherwise it uses
        // default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Create the NotificationChannel
            int importance = openPurchaseScreen? NotificationManager.IMPORTANCE_HIGH: NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = ChannelFactory.createChannel(channelID, channelName, importance);

            channel.setShowBadge(false);

            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());

            // Register the channel with the system. You cannot change the importance
            // or other notification behaviors after this.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = null;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        intent = new Intent(context, PurchaseProdAct.class);

        intent.putExtra("tt", "cxxxx");
        intent.putExtra("bd", messageText);

        // Built even when openPurchaseProduct is false, in which case it is never attached.
        PendingIntent onTapPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Not marked ongoing, so the user can swipe it away; setOnlyAlertOnce(false) lets each
        // repost under the same ID alert again.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelID)
                        .setSmallIcon(largeIconResID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_small_icon))
                        .setContentTitle(messageText)
                        .setOnlyAlertOnce(false)
                        .setSound(null, AudioManager.STREAM_NOTIFICATION)
                        .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder.setChannelId(channelID);
        }

        if (openPurchaseProduct)
            mBuilder.setContentIntent(onTapPendingIntent);

        if (openPurchaseScreen) {
            Intent openActivity = new Intent(context, PurchaseProdAct.class);
            // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity; the activity
            // starts before the notification is posted.
            openActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openActivity);

            mBuilder.setPriority(Notification.PRIORITY_HIGH)
                    .setFullScreenIntent(null, true);
        }
        else {
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        // notificationId is a unique int for each notification. You use it to later update the notification
        // or remove it.
        notificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Posts an item reminder with the fixed title text_item_reminder and textMessage as expanded
     * text. openItemsListActivity picks whether tapping opens ItemsListAct or CsAppStartActivity.
     */
    public static void scheduleItemReminder(Context context,
                                            String channelID,
                                            String  channelName,
                                            int notificationID,
                                            String textMessage,
                                            int largeIconIdResID,
                                            boolean openItemsListActivity)  {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Create the NotificationChannel
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = ChannelFactory.createChannel(channelID, channelName, importance);

            channel.setShowBadge(false);

            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());

            // Register the channel with the system. You cannot change the importance
            // or other notification behaviors after this.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        // Create an explicit intent for an Activity in your app
        Intent intent = null;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        if (openItemsListActivity) {
            intent = new Intent();
            // The component is named by string: the package from thiPackageName plus
            // ".ItemsListAct", so a value p gives p.ItemsListAct.
            intent.setClassName(context.getString(R.string.thiPackageName), context.getString(R.string.thiPackageName) + ".ItemsListAct");

            // CLEAR_TOP brings an existing ItemsListAct forward and removes the activities above
            // it. NEW_TASK allows the launch from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The po flag and the current theme mode are passed on for the list screen to read.
            intent.putExtra("po", true);

            intent.putExtra("thi", ThemeUtils.getThemeMode(context));
        }
        else {
            intent = new Intent(context, CsAppStartActivity.class);

            intent.putExtra("tt", "cxxxx");
            intent.putExtra("bd", textMessage);
        }

        // Set up an intent so that tapping the notifications returns to this app:

        Calendar calendar = Calendar.getInstance();
        // Uses the same minute-and-second request code as the daily reminder, so reminders posted
        // at different times keep their own tap intents and extras.
        int reqCode = (calendar.get(Calendar.MINUTE) * 100) + calendar.get(Calendar.SECOND);

        PendingIntent onTapPendingIntent =
                PendingIntent.getActivity(
                        context,
                        reqCode,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent onDeleteIntent = new Intent(context, ReminderReceiver2.class);
        onDeleteIntent.setAction("BE");

        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                0, onDeleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // No null sound is set on this builder; on O and later the silent channel decides the
        // sound.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelID)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(textMessage))
                        .setSmallIcon(largeIconIdResID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.channel_small_icon))
                        .setContentTitle(context.getString(R.string.text_item_reminder))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setFullScreenIntent(null, true)
                        .setContentIntent(onTapPendingIntent)
                        .setDeleteIntent(pIntent)
                        .setOngoing(true)
                        .setAutoCancel(true)
        ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mBuilder.setChannelId(channelID);
        }

        // notificationId is a unique int for each notification. You use it to later update the notification
        // or remove it.

        notificationManager.notify(notificationID, mBuilder.build());
    }

}
