/*
 * Downloads one file over HTTP GET into a folder on external storage and reports each stage
 * through a DownloadTaskListener. The caller runs downloadFile on the UI thread. It checks the
 * network and storage, fires onDownloadStart, and then starts the task. The background step writes
 * the file, and the result step reports success or failure. The listener field is shared by the
 * starting call and the completion callback, and each listener call is skipped when the listener
 * is null.
 */
package gov.lordenor.android.hk;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileTask extends AsyncTask<String, Void, Boolean> {

	public static String TARGETFILENAME = "appevent.csv";
	public static String FOLDERNAME = ".lordenor";
	DownloadTaskListener mDownloadTaskListener;
	ProgressDialog progress;
	Context context;

	public void downloadFile(Context context,
			String downloadFullPath, String fileName,
			DownloadTaskListener listener) {
		mDownloadTaskListener = listener;
		
		// With a null listener this test is false even when offline, so the else branch still
		// starts the download.
		if (!checkNetworkConnection(context) && mDownloadTaskListener != null) {
			mDownloadTaskListener.onNoNetwork();
		} else {
			mDownloadTaskListener = listener;
			File f = Environment.getExternalStorageDirectory();
			
			if (f != null) {
				// The target directory is the external storage root plus "/" and FOLDERNAME; it is
				// passed as the third execute argument.
				String path = Environment
						.getExternalStorageDirectory().getPath()
						+ "/" + FOLDERNAME;

				if (mDownloadTaskListener != null) {
					mDownloadTaskListener.onDownloadStart();
				}

				// An AsyncTask instance runs only once, so each download needs a new
				// DownloadFileTask; calling execute again throws IllegalStateException.
				execute(downloadFullPath, fileName, path);
			} else {
				if (mDownloadTaskListener != null) {		
					Log.d("download task listener", "no storage");
					mDownloadTaskListener.onNoStorage();
				}
			}
		}
	}

	@Override
	protected Boolean doInBackground(String... theParams) {

		// The parameter order matches the execute call: URL, then file name, then directory path.
		String downloadFullPath = theParams[0];
		String fileName = theParams[1];
		String path = theParams[2];
		
		boolean success = true;

		try {
			URL url = new URL(downloadFullPath);

			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			// The wait for a connection is bounded at 10000 ms, that is, ten seconds.
			c.setConnectTimeout(10000);
			c.setRequestMethod("GET");
			c.setDoOutput(false);
			c.connect();
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(dir, fileName);
			Log.d("", "file getpath" + file.getPath());

			// The response is opened first, so an error status throws before the saved file is
			// touched. An existing file with the same name is overwritten, not appended to.
			try (InputStream is = c.getInputStream();
					FileOutputStream fos = new FileOutputStream(file)) {

				byte[] buffer = new byte[1024];
				int len1 = 0;
				// read returns -1 at end of stream, and each chunk of up to 1024 bytes is written
				// at its actual length len1.
				while ((len1 = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len1);
				}
			} finally {
				c.disconnect();
			}

		} catch (Exception e) {
			// Any failure, from a malformed URL to a write error, becomes false, which
			// onPostExecute turns into onException.
			success = false;
			e.printStackTrace();
		}

		return success;
	}

	protected void onPostExecute(Boolean result) {

		if (mDownloadTaskListener != null) {
			if (result) {
				mDownloadTaskListener.onDownloadSuccess();
			} else {
				mDownloadTaskListener.onException();
			}
		}
	}

	private static boolean checkNetworkConnection(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A network counts as usable only when one is active and reports connected; with no active
		// network the result is null, so this returns false.
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}

	}

	

	public interface DownloadTaskListener {
		void onDownloadStart();

		void onDownloadSuccess();
		
		void onException();

		void onNoNetwork();

		void onNoStorage();

	}
}
