/*
 * Runs as a foreground service that waits for a network and then starts pending web-calendar
 * syncs. onStartCommand stores the intent action, shows the foreground notification and posts a
 * message to a handler on a background HandlerThread. For "ConnMonitorSrvc:start", that handler
 * registers a default-network callback if none exists; for "ConnMonitorSrvc:stop", it calls
 * shutdown. When a network becomes available, the callback starts a GDC and/or GDG sync if
 * AlarmScheduler reports one pending, unregisters itself and stops the service. shutdown, also run
 * from onDestroy, removes the notification, unregisters the callback, releases the wake lock and
 * quits the looper.
 */
package gmin.app.reservations.dds.free;

import app.data.AlarmScheduler;

import app.dialogs.PowerHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.dds.free.webcal.SrvcWebCal;

public class ConnMonitorSrvc extends Service {

	private final String logTag = "XXX_ConnMonSrvc";

	/**
	 * The message carries no command, so the handler acts on whatever action is stored here when
	 * it runs.
	 */
	private String action;

	private ServiceHandler serviceHandler;
	private Looper looper;

	/**
	 * The same id is used for notify and startForeground, so both refer to one notification.
	 */
	private final int notificationId = 1;

	private boolean stopping = false;

	/**
	 * Null means no callback is registered; the start command checks it, so repeated starts
	 * register only one callback.
	 */
	ConnectivityManager.NetworkCallback networkCallback = null;


	private PowerManager.WakeLock wakeLock = null;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) { super(looper);}

		@Override
		public void handleMessage(Message msg) {


			// extract flags
			int startId = msg.arg1;

			// action is non-null here because onStartCommand returns before posting when the
			// intent action is null.
			if(action.equals("ConnMonitorSrvc:start")) {

				if (networkCallback == null) {

					networkCallback = new ConnectivityManager.NetworkCallback() {
						@Override
						public void onAvailable(@NonNull Network network) {
							super.onAvailable(network);

							// start sync if any pend
							if (AlarmScheduler.hasGdcPending(getApplicationContext())) {
								SrvcWebCal.startSync(getApplicationContext(), "GDC");
							}
							if (AlarmScheduler.hasGdgPending(getApplicationContext())) {
								SrvcWebCal.startSync(getApplicationContext(), "GDG");
							}

							ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
							// Unregistering inside the callback makes it act only once; the field
							// is not cleared, so shutdown's later unregister of the same callback
							// runs inside a try.
							connectivityManager.unregisterNetworkCallback(this);

							// destroy service
							stopSelf();
						}

						@Override
						public void onLost(@NonNull Network network) {
							super.onLost(network);
						}

						@Override
						public void onUnavailable() {
							super.onUnavailable();
						}
					};

					ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					// The callback receives onAvailable as soon as a default network exists,
					// including one already connected at registration.
					connectivityManager.registerDefaultNetworkCallback(networkCallback);

				}
			}


			// destroy requested explicitly
			else if(action.equals("ConnMonitorSrvc:stop")) {
				shutdown();
			}
		}
	}

	private void showForegroundNotification(Context context) {

		String channel = getString(R.string.pref_DEF_RESERV_NOTIFICATION_CHANNEL_ID);

		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			String description = getString(R.string.SERVICE_GDC_NOTIFICATION_NAME);
			// Low importance, and the channel sound is set to null below, so the notification
			// makes no sound.
			int importance = android.app.NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(channel, description, importance);

			mChannel.setShowBadge(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				mChannel.setAllowBubbles(false);
			}

			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			mChannel.setSound(null, audioAttributes);


			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManagerCompat.from(context).createNotificationChannel(mChannel);
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Action for close within notification
		Intent intentClose = new Intent(context, NotyficationReceiver.class);
		intentClose.setAction("ConnMonitorSrvc:stop");
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1.
		PendingIntent piClose = PendingIntent.getBroadcast(context.getApplicationContext(), 1, intentClose, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_round);

		int notificationSmallIcon = R.drawable.appointment_in_icon_2b;
		NotificationCompat.Builder builder = (new NotificationCompat.Builder(context, channel))
				.setLargeIcon(icon)
				.setSmallIcon(notificationSmallIcon)
				.addAction(
						new NotificationCompat.Action(R.drawable.ic_action_close, getString(R.string.BUT_CLOSE), piClose)
				)
				.setContentTitle(context.getString(R.string.conn_monitor_notification_text))
				.setContentIntent(piClose)
				.setSound(null, AudioManager.STREAM_NOTIFICATION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(channel);
		}

		Notification n = builder.build();

		notificationManager.notify(notificationId, n);

		try {

			// Exceptions from startForeground are printed and ignored, and the service keeps
			// running.
			startForeground(notificationId, n);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void shutdown(){
		// stopForeground(true) also removes the notification.
		stopForeground(true);
		stopping = true;

		if (networkCallback != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				connectivityManager.unregisterNetworkCallback(networkCallback);
			} catch (Exception e) { };
			networkCallback = null;
		}


		try {
			NotificationManagerCompat.from(getApplicationContext()).deleteNotificationChannel(getString(R.string.SERVICE_NOTIFICATION_TAG));
		} catch (Exception e) { };

		// release alarm lock
		releaseWakeLock(getApplicationContext());

		// clear queue
		if(looper != null) looper.quit();

		stopSelf();
	}


	public void releaseWakeLock(Context context) {
		// Only a held lock is released, and the field is nulled, so a second call does nothing.
		if ((wakeLock != null) && wakeLock.isHeld()) {
			PowerHelper powerHelper = new PowerHelper();
			powerHelper.releaseWakeLock(context, wakeLock);
			wakeLock = null;
		}
	}



	@Override
	public void onCreate() {
		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		looper = thread.getLooper();
		// Commands are handled on this looper, off the main thread.
		serviceHandler = new ServiceHandler(looper);
	}

	@Override
	public void onDestroy() {
		shutdown();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing intent or action is ignored, and START_NOT_STICKY asks the system not to
		// recreate the service.
		if(intent == null || intent.getAction() == null){
			return Service.START_NOT_STICKY;
		}

		// retrieve command
		action = intent.getAction();

		// show foreground notification
		showForegroundNotification(getApplicationContext());

		// post command to handler
		Message msg = serviceHandler.obtainMessage();
		serviceHandler.sendMessage(msg);

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// We don't provide binding, so return null
		return null;
	}
}
