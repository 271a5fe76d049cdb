/*
 * Shows a once-per-second countdown in a TextView from a background task. The background loop
 * publishes the remaining seconds and then decrements them; the UI-thread progress callback writes
 * each value into a headline by replacing its [SECONDS] token. The view is held weakly, so
 * publishing stops once it has been collected.
 */
package dk.torrodex.android.motiondetectorpro.servicethread;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.activity.R;

import java.lang.ref.WeakReference;

public class AlarmCountDownAsync extends AsyncTask<String, Integer, TextView> {

	private final WeakReference<TextView> textViewReference;
	private int count=0;
	private String headline="";
	public AlarmCountDownAsync(TextView textView, Context context, int duration) {
	    // Use a WeakReference to ensure the TextView can be garbage collected
	    textViewReference = new WeakReference<TextView>(textView);
	    // Integer division truncates: 4500 ms gives 4, so 4, 3, 2, 1 are shown and 0 never is.
	    count = duration / 1000;
	    headline = context.getString(R.string.detection_motion_starting_headline);
	}

	// Counts down once per second, publishing the remaining seconds.
	@Override
	protected TextView doInBackground(String... params) {
	    while(!isCancelled() && count>0) {
	    	if (textViewReference != null && textViewReference.get() != null) {
				publishProgress(count);
	    	}
	    	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	count--;    
	    }
		return null;
	}


	@Override
	protected void onProgressUpdate(Integer... values) {
	    if (textViewReference != null) {
	        final TextView textView = textViewReference.get();
	        if (textView != null) {
		        	textView.setText(headline.replace("[SECONDS]", values[0]+""));
	        	}
	    	}
}
	@Override
	protected void onPostExecute(TextView textView) {
	    if(isCancelled()){
	    	
	    }
	    if (textViewReference != null ) {
	        textView = textViewReference.get();
	        if (textView != null) {
	            
	        }
	    }
	}
}
