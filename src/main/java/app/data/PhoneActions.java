/*
 * Static helpers that open the dialer or an SMS composer for a phone number, after checking the
 * number and what the device's telephony can do. Nothing is dialed or sent directly; the user
 * finishes in the app that opens.
 */
package app.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

public abstract class PhoneActions extends BroadcastReceiver {

	public static void dial(Activity act, String phone) {
		if (phone == null) return;
		if (phone.toString().trim().length() == 0) return;
		// A number whose caller-ID match key is shorter than three characters is ignored, so empty
		// or near-empty input opens nothing.
		if (PhoneNumberUtils.toCallerIDMinMatch(phone) == null) return;
		if (PhoneNumberUtils.toCallerIDMinMatch(phone).toString().trim().length() < 3) return;

		if (isVoiceCapable(act.getApplicationContext())) {
			// ACTION_DIAL only fills in the dialer; it does not start the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse((new StringBuilder("tel:")).append(phone).toString()) );

			//Verify it resolves
			if (callIntent.resolveActivity(act.getPackageManager()) != null) {
				act.startActivity(callIntent);
			}
		}
	}

	public static boolean isVoiceCapable(Context c) {
		// A device with no telephony service is reported as not capable.
		TelephonyManager tm = (TelephonyManager) c.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		} else {
			return tm.isVoiceCapable();
		}
	}
	
	public static boolean isSmsCapable(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		} else {
			return tm.isSmsCapable();
		}
	}
	
	public static void sendSms(Activity act, String phone, String message) {
		if (phone == null) return;
		if (phone.toString().trim().length() == 0) return;
		if (PhoneNumberUtils.toCallerIDMinMatch(phone) == null) return;
		if (PhoneNumberUtils.toCallerIDMinMatch(phone).toString().trim().length() < 3) return;
		if (isSmsCapable(act.getApplicationContext())) {
			Uri uri = Uri.parse((new StringBuilder("smsto:")).append(phone).toString());
			Intent send = new Intent(Intent.ACTION_SENDTO, uri);
			// The text goes under both extra keys, so an app that reads either key gets the
			// message.
			send.putExtra("sms_body", message); 
			send.putExtra(Intent.EXTRA_TEXT, message);
			act.startActivity(send);
		}
	}

}
