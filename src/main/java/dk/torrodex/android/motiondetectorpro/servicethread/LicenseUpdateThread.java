/*
 * Runnable that posts a purchase record to the license URL from string resources, keyed by the
 * unique key held in the local database, and then sends one message to the handler. The message
 * bundle holds a boolean under KEY_STATUS that reports the outcome. run blocks on the HTTP request
 * on whatever thread executes it. Only IOException and JSONException become a false status, and
 * any other exception leaves run without sending a message.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.service.HttpContentHandler;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable that sends the purchase details for the unique key
 * to the license server and reports the outcome to the handler.
 * 
 */

public class LicenseUpdateThread implements Runnable{
	private static final String TAG = LicenseUpdateThread.class.getSimpleName();
	/**
	 * Bundle key under which the handler finds the true or false outcome.
	 */
	public static final String KEY_STATUS = "LICENSE_UPDATE_THREAD";
	public static final int OK = 1;
	public static final int FAIL = 2;
	
	private Handler mHandler;
	private Context mContext;
	private DbHandler mDbHandler;
	private HttpContentHandler mHttpContentHandler;
	
	private int mMonths = 0;
	private String mOrderId = "";
	private String mPurchaseTime = "";
	private String mProductId = "";

	public LicenseUpdateThread(Context context, Handler handler, int months, String orderId, String purchaseTime, String productId) {
		mHandler = handler;
		mContext = context;
		mDbHandler = new DbHandler(mContext);
		mMonths = months;
		mOrderId = orderId;
		mPurchaseTime = purchaseTime;
		mProductId = productId;
		mHttpContentHandler = new HttpContentHandler();
	}
	
	@Override
	public void run() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("uniquekey", mDbHandler.getUniqueKey());
		// Concatenating with an empty string turns the month count into text and any null field
		// into the text "null".
		parameters.put("months", "" + mMonths);
		parameters.put("purchasetime", "" + mPurchaseTime);
		parameters.put("productid", "" + mProductId);
		parameters.put("orderid", "" + mOrderId);
		
		Message message = mHandler.obtainMessage();
		Bundle bundle = new Bundle();

		try {
			String response = mHttpContentHandler.sendHttpRequest( mContext.getString(R.string.url_license_check), parameters);
			JSONObject json = null;
			json = new JSONObject(response);

			// Expects a response shaped like {"status":{"updated":true}}, and a missing status
			// object or updated field throws JSONException, which yields false.
			json = json.getJSONObject("status");
			boolean updated = json.getBoolean("updated");
			Log.d(TAG, "Response: " + response + ", updated: " + updated);

			// True means only that the request returned and parsed, because the value of updated
			// is logged and not passed to the handler.
			bundle.putBoolean(KEY_STATUS, true);
		} catch (IOException e) {
			bundle.putBoolean(KEY_STATUS, false);
		} catch (JSONException e) {
			bundle.putBoolean(KEY_STATUS, false);
		}
		
		message.setData(bundle);
		mHandler.sendMessage(message);
	}
	
}
