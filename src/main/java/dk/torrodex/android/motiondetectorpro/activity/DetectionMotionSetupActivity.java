/*
 * Setup screen where the user enters a phone number, an e-mail address and a sensitivity level,
 * and starts motion surveillance. Values are read from and written to DbHandler under numeric
 * keys: 1 for the phone number, 2 for the e-mail, 3 for sensitivity, 11 for the first-run flag and
 * 14 for the front camera. Between onResume and onPause a PollingThread posts messages to
 * pollingHandler, which hides the start and donate buttons while the detection thread is alive. A
 * contact pick flows from addReceiverPhone through onActivityResult into setEditTextMsisdnInput,
 * and then into onCreateDialog when the contact has several numbers.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import dk.torrodex.android.motiondetectorpro.MotionDetectorProApplication;
import dk.torrodex.android.motiondetectorpro.R;
import dk.torrodex.android.motiondetectorpro.dataaccess.DbHandler;
import dk.torrodex.android.motiondetectorpro.dataaccess.PreferenceHandler;
import dk.torrodex.android.motiondetectorpro.model.PhoneBookEntryItem;
import dk.torrodex.android.motiondetectorpro.servicethread.PollingThread;
import dk.torrodex.android.motiondetectorpro.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Activity for setting up receivers, sensitivitylevel etc.
 * Launches the surveillence activity
 */
public class DetectionMotionSetupActivity extends BaseActivity 
                                          implements	SeekBar.OnSeekBarChangeListener, ViewSwitcher.ViewFactory {

	private static final String TAG = DetectionMotionSetupActivity.class.getSimpleName();
	/**
	 * Milliseconds that must pass after an accepted start before startSurvaillance accepts another
	 * one.
	 */
	private static final long MIN_TIME_BETWEEN_STARTUP = 5000;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int PICK_CONTACT = 0;
	/**
	 * Id for showDialog and onCreateDialog, used when a picked contact has more than one number.
	 */
	private static final int DIALOG_ADD_MORE_RECEIVERS = 1;
	private EditText 				editTextPhonenumber;
	private EditText 				editTextEmail;
	private SeekBar 				seekBarSensitiviy;
	/**
	 * Kept in step with the seek bar by onProgressChanged and saved under key 3 by storeData.
	 */
	private int 					seekBarSensitivityValue = 0;
	private DbHandler 				dbHandler;
	private MotionDetectorProApplication			mApp;
	private TextSwitcher			sensitivityNoSwitcher;
	/**
	 * Numbers of the last picked contact. The key is the raw phone type string, or "type number"
	 * when that type is already taken. The map is cleared on each successful pick.
	 */
	private HashMap<String,PhoneBookEntryItem>		phoneBookEntryItemList = null;
	/**
	 * Entry whose number was last put into the phone field, either by setEditTextMsisdnInput or by
	 * the chooser dialog.
	 */
	private PhoneBookEntryItem		selectedPhoneBookEntry = null;
	
	private	TextView				mSyncronizingTextView;
	private Button					mStartSurveillanceButton;
	private Button					mDonateButton;
	private Button					mButtonPurchaseLicense;
	/**
	 * Earliest time in milliseconds at which another start is accepted; 0 lets the first press
	 * through.
	 */
	private long					mStartSurveillanceTimestamp = 0;
	private CheckBox				mUseFrontfaceCameraCb;
	private boolean					mUseFrontfaceCamera = false;
	
	/**
	 * Replaced with a new instance on every onResume and stopped in onPause, in pollingHandler and
	 * after a start.
	 */
	private PollingThread			mPollingThread;
	private PreferenceHandler		mPreferenceHandler;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setScreen();
		setContentView(R.layout.detection_motion_setup);
		mApp = (MotionDetectorProApplication)getApplicationContext();
		dbHandler = new DbHandler(this);
		
		seekBarSensitiviy = (SeekBar) findViewById(R.id.detection_motion_setup_sensitivity);
		
		sensitivityNoSwitcher = (TextSwitcher) findViewById(R.id.switcher);
		sensitivityNoSwitcher.setFactory(this);
		
		// Sensitivity defaults to 50 when key 3 has never been stored.
		seekBarSensitivityValue = dbHandler.getData(3, 50);
		seekBarSensitiviy.setProgress( seekBarSensitivityValue );
		seekBarSensitiviy.setOnSeekBarChangeListener(this);
		in = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
		out = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
		
		sensitivityNoSwitcher.setInAnimation(in);
		sensitivityNoSwitcher.setOutAnimation(out);
		sensitivityNoSwitcher.setText( "" + seekBarSensitivityValue );
		
		editTextPhonenumber = (EditText) findViewById(R.id.detection_motion_setup_phonenumber);
		editTextEmail = 	(EditText) findViewById(R.id.detection_motion_setup_email);
		// Phone number and e-mail fall back to empty text when keys 1 and 2 are unset.
		editTextPhonenumber.setText(dbHandler.getData(1, ""));
		editTextEmail.setText(dbHandler.getData(2, ""));
		
		phoneBookEntryItemList = new HashMap<String, PhoneBookEntryItem>();
		
		ArrayAdapter.createFromResource(
		        this, R.array.delay_text, android.R.layout.simple_spinner_item)
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Key 11 defaults to true. It is set to false before the EULA help screen opens, so the
		// EULA is shown once per install.
		boolean firstRun = dbHandler.getData(11, true);
		if(firstRun) {
			// Show eula
			dbHandler.addData(11, false);
			
			Intent i = new Intent(this, HelpActivity.class);
			i.putExtra(HelpActivity.BUNDLE_KEY_HEADLINE_ID, R.string.eula_headline);
			i.putExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, R.string.eula_text);
			startActivity(i);
		}
		
		mButtonPurchaseLicense = (Button)findViewById(R.id.license_purchase_button);
		// The license purchase button starts disabled; nothing in this class enables it.
		mButtonPurchaseLicense.setEnabled(false);
		
		mSyncronizingTextView = (TextView)findViewById(R.id.detection_setup_textview_syncronizing);
		mStartSurveillanceButton = (Button)findViewById(R.id.detection_setup_button_start);
		mUseFrontfaceCameraCb = (CheckBox)findViewById(R.id.detection_setup_frontfacecamera);
		mUseFrontfaceCamera = dbHandler.getData(14, false); 
		mUseFrontfaceCameraCb.setChecked(mUseFrontfaceCamera);
		
		// if gingerbread is not present, prevent to front face camera.
		if(Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.GINGERBREAD) {
			// The front camera checkbox is hidden below API level 9. Its stored value from key 14
			// is still applied and saved.
			mUseFrontfaceCameraCb.setVisibility(View.INVISIBLE);
		}
		
		mDonateButton = (Button)findViewById(R.id.detection_setup_button_donate);
		
		mPreferenceHandler = new PreferenceHandler(this);
	}

	/**
	 * Broadcasts a media-mounted intent for the external storage root so new pictures get indexed.
	 * It does nothing if storage is not mounted, and a failed broadcast is only logged.
	 */
	private void runMediaScanner() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				Log.e(TAG, "Running media scanner");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch(Exception e) {
				Log.e(TAG, "Could not run mediascanner",e);
			}
		} 
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// On resume, ensure that taken pictures are indexed by the mediafile scanner, 
		// in order them to be viewable in the gallery.
		if(mPreferenceHandler.getData("motiondetector_storesd", false, true) == true) {
			// Runs only when the "motiondetector_storesd" preference is true.
			runMediaScanner();
		}
		
		// Each resume starts a fresh polling thread, because onPause stops the previous one.
		mPollingThread = new PollingThread(pollingHandler);
		Thread t = new Thread(mPollingThread);
		t.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the screen is not visible, so the handler receives no updates meant
		// for a paused activity.
		mPollingThread.stop();
	}
	
	/**
	 * Saves the current field values. It is called only when a start is accepted, so edits made
	 * before leaving the screen any other way are not kept.
	 */
	private void storeData() {
		// Store any changes
		dbHandler.addData(2, editTextEmail.getText().toString());
		dbHandler.addData(1, editTextPhonenumber.getText().toString());
		dbHandler.addData(3, seekBarSensitivityValue);
		dbHandler.addData(14, mUseFrontfaceCameraCb.isChecked());
	}
	
    /**
     * Created as a field, so it is bound to the main thread's looper and may touch views. Messages
     * without the KEY_POLL entry are ignored.
     */
    public Handler pollingHandler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		Bundle data = msg.getData();
    		if(data.containsKey(PollingThread.KEY_POLL)) {
    			// Test if app is running
    			if( mApp.getMdThread() != null && mApp.getMdThread().isAlive() ) {
    				// While the detection thread runs, a second start is blocked in the UI by
    				// showing the syncing text in place of both buttons.
    				mStartSurveillanceButton.setVisibility(View.GONE);
    				mDonateButton.setVisibility(View.GONE);
    				mSyncronizingTextView.setVisibility(View.VISIBLE);
    			} else {
    				mStartSurveillanceButton.setVisibility(View.VISIBLE);
    				mDonateButton.setVisibility(View.VISIBLE);
    				mSyncronizingTextView.setVisibility(View.GONE);
    				// Once the thread is gone the buttons return and polling ends; the next
    				// onResume starts polling again.
    				mPollingThread.stop();
    			}
    		}
    	}
	};
	
	/**
	 * Button handler. The e-mail must pass Util.validateEmail, a running detection thread makes
	 * the press a no-op, and presses closer together than MIN_TIME_BETWEEN_STARTUP are dropped.
	 */
	public void startSurvaillance(View target) {
		// Validate data

		if(Util.validateEmail(editTextEmail.getText().toString())) {
			if( app.getMdThread() != null && app.getMdThread().isAlive() ) {
				// Ignore button
			} else {
				// Example: a press at t=1000 sets the next allowed time to 6000. A press at t=3000
				// fails 6000 < 3000 and is dropped, while a press at t=6001 passes.
				if(mStartSurveillanceTimestamp < System.currentTimeMillis()) {
					mStartSurveillanceTimestamp = System.currentTimeMillis() + MIN_TIME_BETWEEN_STARTUP;
					// Store any changes
					Log.d("DetectionMotionSetupActivity", "start survaillance");
					storeData();
					Intent intent = new Intent(this, DetectionMotionActivity.class);
					startActivity(intent);
					// Polling stops here because this screen is about to be covered by the
					// detection activity.
					mPollingThread.stop();
				} else {
					// Dual startup prevented.
					Log.d(TAG, "Dual startup prevented!");
				}
			}
		} else {
			// An invalid e-mail only shows a centred toast; nothing is stored or started.
			CharSequence text = getText(R.string.detection_setup_toast_emailinvalid);
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Updates the switcher only when the value really changes, so the fade animation does not
		// replay for the same number.
		if(seekBarSensitivityValue != progress) {
			// Progress value changed
			sensitivityNoSwitcher.setText( ""  + progress);
			seekBarSensitivityValue = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * Handles only PICK_CONTACT with RESULT_OK. Other request codes and cancelled picks leave the
	 * fields and the map untouched.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
          case PICK_CONTACT:
              if (resultCode == Activity.RESULT_OK) {
            	  // Cleared first, so the map and the chooser hold only numbers of the newly
            	  // picked contact.
            	  phoneBookEntryItemList.clear();
                  // Intent data contains data of a person selected from list
                  Uri contactData = data.getData();
                  // The cursor holds the single picked contact. Its id, display name and phone
                  // flag feed the phone query below.
                  Cursor c =  managedQuery(contactData, null, null, null, null);
                  if (c.moveToFirst()) {
                    String id =c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    // Contacts without a phone number leave the map empty, so
                    // setEditTextMsisdnInput clears the field and shows the no-valid-number toast.
                    if (hasPhone.equalsIgnoreCase("1")) {
                         // Selects every phone row of the picked contact by its contact id.
                         Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                         while (phones.moveToNext()) {
                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                String phoneNumberTypeStr = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                PhoneBookEntryItem pbei = new PhoneBookEntryItem();
                                pbei.setName(name);
                                pbei.setMsisdn(phoneNumber);
                                // Known type strings map to the same int, and any other type
                                // becomes 7. For example, "5" yields type 7 but is stored under
                                // key "5".
                                if("2".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(2);
                                } else if("1".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(1);
                                } else if("20".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(20);
                                } else if("10".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(10);
                                } else if("3".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(3);
                                } else if("12".equalsIgnoreCase(phoneNumberTypeStr)){
                                	pbei.setPhoneNumberType(12);
                                } else if("17".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(17);
                                } else if("0".equalsIgnoreCase(phoneNumberTypeStr)) {
                                	pbei.setPhoneNumberType(0);
                                } else {
                                	pbei.setPhoneNumberType(7);
                                }
                                // The first number of a type is stored under the bare type string
                                // and later ones under "type number". For example, two mobile
                                // numbers give keys "2" and "2 555", where 555 is the second
                                // number. A third mobile number equal to the second would
                                // overwrite its entry.
                                phoneBookEntryItemList.put(phoneBookEntryItemList.containsKey(""+phoneNumberTypeStr) ? phoneNumberTypeStr + " " + phoneNumber : ""+phoneNumberTypeStr,pbei);
                          	}
                        	phones.close();
                    	}
                  }
        	// Runs even when the contact had no phone rows, which clears the field.
        	setEditTextMsisdnInput(phoneBookEntryItemList);
       	    // With two or more numbers the chooser is offered. removeDialog comes first so the
       	    // managed dialog is rebuilt from the current map instead of reusing the previous
       	    // contact's list.
       	    if(phoneBookEntryItemList.size() > 1) {
       	    	removeDialog(DIALOG_ADD_MORE_RECEIVERS);
       	    	showDialog(DIALOG_ADD_MORE_RECEIVERS);
       	    }
        	}
       	    break;
          default:break;
        }
    }

	private Animation in;
	private Animation out;
	
	@Override
	public View makeView() {
		 // ViewSwitcher calls this from setFactory to build the two text views it swaps, so it may
		 // use only the activity itself.
		 LayoutInflater factory = LayoutInflater.from(this);
         View row = factory.inflate(R.layout.seekbar_textswitcher, null, false);
         return row;
	}
	
	/**
	 * Picks a default number by the bare type key in the order 2, 20, 0, 17, 12, 7. Lookup goes by
	 * the raw type string used as the map key, not by the mapped int, and "type number" keys never
	 * match.
	 */
	private void setEditTextMsisdnInput(HashMap<String,PhoneBookEntryItem> phoneBookEntryItemList) {
		
		if(phoneBookEntryItemList.containsKey("2")) {
			PhoneBookEntryItem pbei = phoneBookEntryItemList.get("2");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else if(phoneBookEntryItemList.containsKey("20")) {
			PhoneBookEntryItem pbei = phoneBookEntryItemList.get("20");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else if(phoneBookEntryItemList.containsKey("0")) {
			PhoneBookEntryItem pbei = phoneBookEntryItemList.get("0");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else if(phoneBookEntryItemList.containsKey("17")) {
			PhoneBookEntryItem pbei = phoneBookEntryItemList.get("17");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else if(phoneBookEntryItemList.containsKey("12")) {
			PhoneBookEntryItem pbei =phoneBookEntryItemList.get("12");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else if(phoneBookEntryItemList.containsKey("7")) {
			PhoneBookEntryItem pbei =phoneBookEntryItemList.get("7");
			editTextPhonenumber.setText(pbei.getMsisdn());
			selectedPhoneBookEntry = pbei;
		} else {
			// No matching key, for example only a key of "1" or an empty map, clears the field and
			// shows a toast. selectedPhoneBookEntry keeps its earlier value.
			editTextPhonenumber.setText("");
			CharSequence text = getText(R.string.detection_setup_toast_novalidnumber);
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Turns a mapped type into a chooser label. Types 1, 3 and 10 are also produced by
	 * onActivityResult but fall to "Unknown".
	 */
	private String getPhoneTypeDescription(int id) {
		String type = "";
		switch(id) {
			case 12: type = "Main"; break; 
			case 20: type = "MMS"; break;
			case 2:type = "Mobile"; break;
			case 7: type = "Other"; break;
			case 0: type = "Voice"; break;
			case 17: type = "Work mobile"; break;
			default: type = "Unknown";break;
		}
		return type;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id) {
			case DIALOG_ADD_MORE_RECEIVERS:{
				// All arrays are sized to the map, so index i in each refers to the same entry.
				final String[] phoneBookEntriesNumbers = new String[phoneBookEntryItemList.size()];
				@SuppressWarnings("unused")
				final int[] phoneBookEntryTypes = new int[phoneBookEntryItemList.size()]; 
				String[] phoneBookEntriesDescriptions = new String[phoneBookEntryItemList.size()];
				final PhoneBookEntryItem[] phoneBookItems = new PhoneBookEntryItem[phoneBookEntryItemList.size()];
				
				Set<String> set = phoneBookEntryItemList.keySet();
				Iterator<String> iter = set.iterator();
				int i=0;
				// HashMap iteration order is unspecified, so the order of chooser rows may differ
				// from the order of the contact's numbers.
				while(iter.hasNext()) {
					PhoneBookEntryItem pbei = phoneBookEntryItemList.get(iter.next());
					phoneBookEntriesNumbers[i] = pbei.getMsisdn(); 
					phoneBookEntriesDescriptions[i] = getPhoneTypeDescription(pbei.getPhoneNumberType()) + ": " + pbei.getMsisdn();
					phoneBookItems[i] = pbei;
					i++;
				}
				
				// Any id other than DIALOG_ADD_MORE_RECEIVERS returns null.
				dialog = new AlertDialog.Builder(this)
					.setTitle("Choose other number")
					.setItems(phoneBookEntriesDescriptions, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which) {
							// The clicked row index selects the matching number and entry from the
							// arrays captured when the dialog was built.
							editTextPhonenumber.setText(phoneBookEntriesNumbers[which]);
							selectedPhoneBookEntry = phoneBookItems[which];
						}
					})
					.create();
				break;
			}
		}

		return dialog;
	}
	
	/**
	 * Opens the system contact picker; its result comes back in onActivityResult under
	 * PICK_CONTACT.
	 */
	public void addReceiverPhone(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		startActivityForResult(intent, PICK_CONTACT);
	}
	
    /**
     * Opens the advanced settings screen without saving the fields on this one.
     */
    public void openAdvancedSettings(View view) {
    	Intent i = new Intent(this, DetectionMotionSetupAdvancedActivity.class);
    	startActivity(i);
    }
    
    /**
     * Opens the license purchase screen.
     */
    public void purchaseLicense(View view) {
    	Intent i = new Intent(this, LicensePurchaseActivity.class);
    	startActivity(i);
    }
    
    /**
     * Opens the donation screen.
     */
    public void donate(View view) {
        Intent i = new Intent(this, DonationPurchaseActivity.class);
        startActivity(i);
	}
    
    /**
     * Reuses HelpActivity, as the EULA does, passing the headline and text as string resource ids.
     */
    public void purchaseLicenseHelp(View view) {
    	Intent i = new Intent(this, HelpActivity.class);
    	i.putExtra(HelpActivity.BUNDLE_KEY_HEADLINE_ID, R.string.license_help_title);
    	i.putExtra(HelpActivity.BUNDLE_KEY_TEXT_ID, R.string.license_help_text);
    	startActivity(i);
    }
}
