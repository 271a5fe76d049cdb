/*
 * Holds a captured image, its marked copy and the recipient details, and passes them to
 * DataTransferHandler for upload when sendImage is called. The upload runs on the caller's thread,
 * and the handler and storeOnSd arguments are not stored.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import dk.torrodex.android.motiondetectorpro.service.DataTransferHandler;

import java.io.IOException;

import org.json.JSONException;

public class SenderThread{
	
	private Bitmap bitmap;
	private Bitmap bitmapMarked;
	private DataTransferHandler dataTransfer;
	private String msisdn;
	private String email;
	private Context context;
	private int thresholdLimit = 0;
	private String phoneName = "";
	
	public SenderThread(Handler handler, Context context,Bitmap bitmap,Bitmap bitmapMarked, String msisdn, String email,int thresholdLimit,boolean storeOnSd, String phoneName) {
		this.bitmap=bitmap;
		this.bitmapMarked=bitmapMarked;
		this.msisdn = msisdn;
		this.email = email;
		this.context = context;
		this.dataTransfer=new DataTransferHandler(this.context);
		this.thresholdLimit=thresholdLimit;
		this.phoneName=phoneName;
	}
	
	public String sendImage() throws IOException, JSONException{
		// Returned unchanged when bitmap is null, so the caller gets "Error" rather than an
		// exception.
		String returnString = "Error";
		if(bitmap!=null){
			// IO and JSON failures from the transfer reach the caller, and only bitmap is checked,
			// so bitmapMarked is passed through even when it is null.
			returnString = dataTransfer.sendImage(bitmap, bitmapMarked, msisdn, email, thresholdLimit, phoneName);
		}
		
		return returnString;
	}

}
