/*
 * Opens an HTTP POST and blocks the calling thread until a 200 response stream is available or the
 * user gives up. Dialogs on the activity's UI thread ask about retrying. The caller waits on
 * syncToken, and each dialog button notifies it. First, while no network is connected, a dialog
 * asks for one and the thread waits for its button. Then each failed attempt shows the Yes/No
 * dialog: Yes reconnects, and No stops the loop so that getPostResultInputStreamInit returns null.
 * The caller must therefore run off the UI thread, which has to stay free to show the dialogs that
 * wake it.
 */
package com.evnevo.Tools.Net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RetryNetUtil {
    /**
     * Read timeout in milliseconds, applied to each connection attempt.
     */
    public int intReadTimeout = 6000;
    public final String TAG = "RetryNetUtil";
    public final boolean isDebug = false;
    HttpURLConnection  httpConn;
    InputStream is;
    /**
     * Status code of the most recent attempt.
     */
    int rc;
    String URL;
    /**
     * Bound to the looper of the thread that constructs this object, which must have one; the
     * retry dialog is built and shown through it.
     */
    Handler h = new Handler();
    AlertDialog confirm;
    Activity  activity;
    
    public String strAlertDialogMessage = "Connection problems. Retry?";
    public String strPositiveButtonMessage = "Yes";
    public String strNegativeButtonMessage = "No";
    
    public String strPopupNetworkMessage = "Connection failed. Please make sure network connection is switched on";
    public String strPopupRetryNetworkMessage = "Retry";
    
    /**
     * Cleared by No or by a 200 response; while false, getMyInputStream returns false without
     * connecting.
     */
    private boolean loop = true;
    
    /**
     * Monitor the worker thread waits on; every dialog button calls notify on it.
     */
    Object syncToken = new Object();
    
    public RetryNetUtil
    (Activity  a) {
    	activity = a;
    	h.post(new Runnable() {
    		public void run() {
    			// The texts are read when this posted runnable runs, so setter calls made after
    			// that do not change this dialog.
    			confirm = new AlertDialog.Builder(activity).setCancelable(false).setMessage(strAlertDialogMessage).setPositiveButton(strPositiveButtonMessage, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
                        synchronized (syncToken) {
                        	syncToken.notify();
						}
    					
    				}
    			}).setNegativeButton(strNegativeButtonMessage, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					
                        dialog.dismiss();
                        is = null;
                        // The next getMyInputStream call then returns false at once, and the
                        // waiting caller returns the nulled stream.
                        loop=false;
						synchronized (syncToken) {
                        	syncToken.notify();
						}
    				}
    			}).create();
    		}
    	});
    }

    /** read the post response  */
    public InputStream getPostResultInputStreamInit(String strUrl) throws IOException, SAXException, ParserConfigurationException {

    	is = null;
    	URL = strUrl;
    	try
        {
        	loop=true;
            while(!checkNet()){ //test network before try Connect
            	try {
            		synchronized (syncToken) {
                		syncToken.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        	
        	// Each true result below means the retry dialog was posted, so the thread waits for
        	// Yes or No before trying again.
        	loop=true;
            while(getMyInputStream()) 
            { 
            	try {
            		synchronized (syncToken) {
                		syncToken.wait();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
            
        }catch(ClassCastException e)
        {
        	e.printStackTrace();
            // getMyInputStream rethrows the cast failure from a non-HTTP connection, and it
            // surfaces here as an argument error.
            throw new IllegalArgumentException ("Not an HTTP URL");
        }
        

        // Non-null only after a 200 response; null after No.
        return is;
    }
    
    /*
     * true: show the retry dialog and re-connect.
     * false: the InputStream was stored in the field, or retrying was cancelled.
     * */
    boolean getMyInputStream(){
    	boolean bnRetry = true;
    	try {
    		if(loop){
	    		URL url = new URL(URL);

	            httpConn = (HttpURLConnection)url.openConnection();
	            // Output enabled makes the connection send a POST, and the body written below is
	            // empty.
	            httpConn.setDoOutput(true);
	            httpConn.setDoInput(true);
	            httpConn.setUseCaches(false);
	            httpConn.setReadTimeout(intReadTimeout);

	            //   Write the request
	            OutputStream os = httpConn.getOutputStream();
	            os.write("".getBytes());
	            os.flush();
	            os.close();
	            
	            rc = httpConn.getResponseCode();
	            // Any status other than 200, including other 2xx codes, counts as a failure and
	            // offers a retry.
	            if(rc != HttpURLConnection.HTTP_OK) {
	            	httpConn.disconnect();
	            	h.post(new Runnable() {
						public void run() {
							if(activity != null && confirm != null){
								confirm.show();
							}
						}
					});
	            	bnRetry = true;
	            }else {
	            	

		            //-- receive
		            is = httpConn.getInputStream();
		            // Marks success so that any later call skips connecting.
		            loop=false;
		            bnRetry = false;
	            }
    		}else{
    			bnRetry = false;
    		}

    	} catch (ClassCastException e) {
    		// Not an HTTP URL: getPostResultInputStreamInit turns this into its argument exception.
    		throw e;
    	} catch (Exception e) {
    		e.printStackTrace();
    		// Connection errors and timeouts drop the connection and offer the same retry dialog
    		// as a bad status.
    		if (httpConn != null) httpConn.disconnect();
            h.post(new Runnable() {
				public void run() {
					if(activity != null && confirm != null){
						confirm.show();
					}
				}
			});
            bnRetry = true;
		}
    	
    	return bnRetry;
    }
    
    
	/**
	 * Returns true only when the active network reports both isConnected and state CONNECTED; any
	 * lookup error counts as not connected.
	 */
	public boolean checkNet()
	{
		boolean bnConnected = false;
		try
		{
			ConnectivityManager concm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(concm != null)
			{
				NetworkInfo networkinfo = concm.getActiveNetworkInfo();
				if(networkinfo != null && networkinfo.isConnected() && networkinfo.getState() == NetworkInfo.State.CONNECTED)
				{
					bnConnected = true;
				}
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		if(!bnConnected)
		{
            // Shown on every failed check. The caller waits until its button is pressed; back and
            // outside touches do not close it.
            activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity).setCancelable(false)
					  .setMessage(strPopupNetworkMessage)
					    .setPositiveButton(strPopupRetryNetworkMessage, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								synchronized (syncToken) {
                                	syncToken.notify();
        						}
							}
						}).show();
				}
			});
		}
		return bnConnected;
	}

	// -- set pop up Dialog button text --
	public void setAlertDialogMessage(String AlertDialogMessage){
		// Affects the retry dialog only if called before the constructor's posted runnable runs.
		strAlertDialogMessage = AlertDialogMessage;
	}
	public void setPositiveButtonMessage(String PositiveButtonMessage){
		strPositiveButtonMessage = PositiveButtonMessage;
	}
	public void setNegativeButtonMessage(String NegativeButtonMessage){
		strNegativeButtonMessage = NegativeButtonMessage;
	}
	
	// -- checkNet pop up Dialog button text --
	public void setPopupNetworkMessage(String PopupNetworkMessage){
		// checkNet reads this each time it builds its dialog, so a change applies to the next one.
		strPopupNetworkMessage = PopupNetworkMessage;
	}
	public void setPopupRetryNetworkMessage(String PopupRetryNetworkMessage){
		strPopupRetryNetworkMessage = PopupRetryNetworkMessage;
	}
	// -- HttpURLConnection time out limit --
	public void setTimeout(int to)
	{
		// Applies to connections opened after the call; 6000 ms by default.
		intReadTimeout = to;
	}
}
