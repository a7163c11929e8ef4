/*
 * Registers the device with Google Cloud Messaging and sends its token to a server. initGCM checks
 * the device and manifest and copies the stored registration id into regId and CoreData.regId. It
 * then asks GCM to register when that id is empty, or calls register when an id exists but is not
 * marked as registered on the server. register starts a thread that calls getRegisterUrl, which
 * builds a request URL with the token, sends it through NetUtil, and returns that URL, or null on
 * any failure.
 */
package gov.lordenor.android.hk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.evnevo.Tools.Net.NetUtil;

import gov.lordenor.android.hk.share.CoreData;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;

public class GCMUtil {
	public static String regId = "";

	public static void onDestory(Context ctxt) {
		// Exceptions thrown while GCM releases its resources are swallowed, so they do not reach
		// the caller.
		try {
			GCMRegistrar.onDestroy(ctxt);
		} catch (Exception ex) {

		}
	}

	static final String GCM_SERVER_UNRIGISTER_URL = "";
	static final String GCM_SERVER_ONOFF_URL = "";

	private static final String TAG = "111111111111";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public static void initGCM(Context ctxt) {
		GCMRegistrar.checkDevice(ctxt);
		GCMRegistrar.checkManifest(ctxt);
		regId = GCMRegistrar.getRegistrationId(ctxt);
		CoreData.regId = regId;

		// GCMRegistrar.register only starts registration, and this method does not update regId
		// again afterwards.
		if (regId.equals("")) {

			Log.i(TAG, "registration id is null");
			GCMRegistrar.register(ctxt, GCM_SENDER_ID);
		} else if (GCMRegistrar.isRegisteredOnServer(ctxt)) {

			// Device is already registered on GCM
			Log.i(TAG, "registration id is : " + regId
					+ ", and RegisteredOnServer");
		} else {
			Log.i(TAG, "registration id is : " + regId
					+ ", but not RegisteredOnServer");

			register(ctxt, regId, null);
		}
	}

	static String getRegisterUrl(Context context, String regId) {
		String strRequest = null;
		try {
			String strFixKey = "FIX_KEY_PLACEHOLDER";
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String strdeviceid = telephonyManager.getDeviceId();
			// When no device id is available, a fixed fallback value keeps the digest input
			// non-null.
			if (strdeviceid == null) {
				strdeviceid = "00000000";

			}

			String strMD5Str = strdeviceid + strFixKey + regId;
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so for non-ASCII input the digest
			// depends on that charset.
			md.update(strMD5Str.getBytes());
			byte b[] = md.digest();

			StringBuilder sb = new StringBuilder();
			for (byte bb : b) {
				// %02X prints each of the 16 MD5 bytes as two uppercase hex digits and treats
				// negative bytes as unsigned, so a byte of -1 becomes FF and the whole string is
				// 32 characters long.
				sb.append(String.format("%02X", bb));
			}
			String encodestr = sb.toString();

			strRequest = "http://ssss?device=android"
					+ "&token=" + regId;
			Log.i("", "url:::" + strRequest);
			try {
				NetUtil.getResult(strRequest);

			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				// Any failure while sending leaves strRequest null, so a null return marks a send
				// that did not succeed.
				strRequest = null;
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				strRequest = null;
			} catch (IOException e1) {
				e1.printStackTrace();
				strRequest = null;
			}

		} catch (Exception ex) {

			strRequest = null;
		}

		return strRequest;
	}

	public static void register(final Context context, final String regId,
			Map<String, String> otherParams) {
		new Thread() {
			public void run() {
				Log.i(TAG, "registering device (regId = " + regId + ")");
				// This runs on the new thread rather than the caller's because getRegisterUrl
				// makes a network request.
				getRegisterUrl(context, regId);

				long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
			}
		}.start();

	}

	public static void unregister(final Context context, final String regId,
			Map<String, String> otherParams) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
	}
}
