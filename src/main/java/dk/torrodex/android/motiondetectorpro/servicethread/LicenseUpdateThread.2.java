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

public class LicenseUpdateThread implements Runnable {

	private static final String TAG = LicenseUpdateThread.class.getSimpleName();
	
	public static final String KEY_STATUS = "LICENSE_UPDATE_THREAD";
	public static final int OK = 1;
	public static final int FAIL = 2;
	private Context mContext;
	private DbHandler mDbHandler;
	private Handler mHandler;
	private HttpContentHandler mHttpContentHandler;
	private int mMonths = 0;
	private String mOrderId = "";
	private String mPurchaseTime = "";
	private String mProductId = "";
	
	public LicenseUpdateThread(Context context, Handler handler, int months, String orderId, String purchaseTime, String productId) {
		this.mHandler = handler;
		this.mContext = context;
		this.mDbHandler = new DbHandler(mContext);
		this.mMonths = months;
		this.mOrderId = orderId;
		this.mPurchaseTime = purchaseTime;
		this.mProductId = productId;
		this.mHttpContentHandler = new HttpContentHandler();
	}

	@Override
	public void run() {
		
		HashMap<String, String> map = new HashMap<String,String>();
		map.put("uniquekey", mDbHandler.getUniqueKey());
		map.put("months", "" + mMonths);
		map.put("purchasetime", "" + mPurchaseTime);
		map.put("productid", "" + mProductId);
		map.put("orderid", "" + mOrderId);
		
		Message msg = mHandler.obtainMessage();
        Bundle b = new Bundle();

		try {
			
			// Getting the string from the backend
			String jsonTmp = mHttpContentHandler.sendHttpRequest(mContext.getString(R.string.url_license_check), map);

			JSONObject json = new JSONObject(jsonTmp);
			JSONObject subJson = json.getJSONObject("status");
			
			Log.d(TAG, "Response: " + jsonTmp + ", updated: " + subJson.getBoolean("updated"));
			b.putBoolean(KEY_STATUS, true);
			
		} catch (IOException e) {
			b.putBoolean(KEY_STATUS, false);
		} catch (JSONException e) {
			b.putBoolean(KEY_STATUS, false);
		}
		
	
		// Notify listeners
		msg.setData(b);
		mHandler.sendMessage(msg);
		
	}
}
