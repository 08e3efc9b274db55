/*
 * Shows an incoming SMS taken from the intent extras (body, sender number and timestamp), resolves
 * the sender to a contact name and photo, and reads the message aloud through TextToSpeech.
 * onCreate loads the settings, fills the fields and creates the engine, whose later onInit
 * callback applies language, rate and pitch and, unless reading aloud is switched off, schedules a
 * one-second timer that calls readMessage. The buttons read again, call the sender, open a reply
 * or close the screen, and shaking the device stops speech. onDestroy releases the ad, the timer,
 * the engine and the shake listener.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.ShakeEventListener;
import com.raldero.apps.lib.talkingplus.util.ToastUtil;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SMSReaderView extends Activity implements TextToSpeech.OnInitListener {
	private static final String LOG_TAG="SMSReaderView";

	/**
	 * Both are filled by setUpMessageContent; the sender already carries the "SMS from" prefix and
	 * a trailing newline, so the display and the spoken text both include it.
	 */
	private String textMessageBody; 
	private String textMessageSender; 
	
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_reader_view);
		// The result is set before any finish, so that the caller receives 501 however the screen
		// closes.
		setResult(Constants.FINISH_EVENT_CHILD);
		settings = DataStoreHelper.getSettings(getApplicationContext());
		final String adId = getResources().getString(R.string.admob_unit_id);
		adView = this.findViewById(R.id.ad_view);
		Util.loadAd(adView, this, adId);
		setUpMessageContent();
		updateContent();
		setUpSpeechObject();
		setUpButtonListeners();
		setContactPhoto();
		setUpAudioControls();
		//if in Call, do not read aloud
		handleInCall();
		registerShakeListener();
	}
	
	/**
	 * An off-hook state (a call active or being dialled) sets smsDoNotReadLoud on the in-memory
	 * settings, so onInit skips automatic reading; readMessage does not check the flag, so the
	 * Read button still speaks.
	 */
	public void handleInCall() {
		TelephonyManager manager = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));

		if (manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            	settings.setSmsDoNotReadLoud(true);
        }
	}
	
	/**
	 * Volume keys then adjust STREAM_MUSIC, the same stream that readMessage passes to the engine
	 * through KEY_PARAM_STREAM.
	 */
	private void setUpAudioControls() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Any failure is only logged, and the image view keeps whatever the layout gives it.
	 */
	private void setContactPhoto() {
		try {
			ImageView contactPic = findViewById(R.id.contact_image);
			LogUtil.debug(LOG_TAG,"setContactPhoto 1");
			Bitmap bitmap = getContactPhoto();
			LogUtil.debug(LOG_TAG,"setContactPhoto 2");
			if(bitmap != null) {
				contactPic.setImageBitmap(bitmap);
			}
		}catch(Throwable t) {
			LogUtil.debug(LOG_TAG,"setContactPhoto:"+t.getMessage());
		}
	}

	private void setUpButtonListeners() {
		Button read = findViewById(R.id.read);
		Button call = findViewById(R.id.call);
		Button sms = findViewById(R.id.reply);
		Button cancel = findViewById(R.id.cancel);
		read.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isReadButtonClicked = true;
				readMessage();
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				makeACall();
			}
		});
		sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSMSView();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The system then runs onDestroy, which releases the ad, speech and shake listener.
				finish();
			}
		});
	}
	
	private void setUpSpeechObject(){
		mTts = new TextToSpeech(this, this);
	}
	
	private void updateContent(){
		TextView fromText = findViewById(R.id.from_text);
		TextView bodyText = findViewById(R.id.body_text);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		long timestamp=bundle.getLong(Constants.SMS_TIME_STAMP);

		String date=getFormattedDate(timestamp);
		fromText.setText(textMessageSender+" "+date);
		bodyText.setText(textMessageBody);
	}
	
	/**
	 * Uses the default time zone and locale with a 24-hour clock, giving text shaped like "EEE,
	 * MMM d at HH:mm".
	 */
	private String getFormattedDate(long timestamp) {
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		
		SimpleDateFormat sdf=new SimpleDateFormat("EEE, MMM d 'at' HH:mm");
		sdf.setCalendar(cal);
		Date date=cal.getTime();
		
		return sdf.format(date);
	}
	
	/**
	 * A missing, blank or "unknown" (any case) contact name falls back to the raw number, so an
	 * unsaved sender is shown as "SMS from " plus the number and a newline. That newline puts the
	 * date on its own line in updateContent.
	 */
	private void setUpMessageContent() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		textMessageBody=bundle.getString(Constants.SMS_TEXT_MESSAGE); 
		phoneNumber=bundle.getString(Constants.SMS_SENDER_NUMBER);
		textMessageSender = Util.getContactName(phoneNumber,getApplicationContext()); 		
		LogUtil.debug(LOG_TAG, "senderName: " + this.textMessageSender);
		if(textMessageSender != null && textMessageSender.trim().length()!=0 && !textMessageSender.trim().equalsIgnoreCase("unknown")){
			this.textMessageSender="SMS from " + textMessageSender +"\n";
		} else {
			this.textMessageSender="SMS from " + phoneNumber +"\n";
		}
	}

	private TextToSpeech mTts = null;
	private String phoneNumber=null;
	private boolean isTextToSpeechSupported=true;
	private boolean isReadButtonClicked=false;

	@Override
	public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
    		Locale loc=Util.getStoredLocale(settings.getLanguage());
    		LogUtil.debug(LOG_TAG,"Language:" + settings.getLanguage());
            int result = mTts.setLanguage(loc);
            
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                LogUtil.error(LOG_TAG,"TTS language is not available.");
                ToastUtil.show(getApplicationContext(), getResources().getString(R.string.lang_not_available));
                isTextToSpeechSupported=false;
                Intent checkTTSIntent = new Intent();
                checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(checkTTSIntent);
            }else {
    			mTts.setSpeechRate(settings.getSpeechRate());
    			mTts.setPitch(settings.getSpeechPitch());
    			LogUtil.debug(LOG_TAG, "isSmsDoNotReadLoud=" + settings.isSmsDoNotReadLoud());
    			if(!settings.isSmsDoNotReadLoud()) {
                    LogUtil.debug(LOG_TAG, "startTimerTalk");
    				startTimerTalk();
    			}
            }
        } else {
            LogUtil.error(LOG_TAG,"Could not initialize TTS.");
            ToastUtil.show(getApplicationContext(), getResources().getString(R.string.lang_not_available));
            isTextToSpeechSupported=false;
        }
	}
	
	private Settings settings = null;
	/**
	 * Does nothing while speech is unsupported or the engine is already speaking, so pressing Read
	 * during playback is ignored. The stream and utterance id are copied from the map into the
	 * Bundle that speak expects.
	 */
	private void readMessage(){
        LogUtil.debug(LOG_TAG, "readMessage");
        if(isTextToSpeechSupported && !mTts.isSpeaking()){
            LogUtil.debug(LOG_TAG, "call speak Start");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            
            // A repeat count of 3 queues the text three times with QUEUE_ADD; a count of 0 or less
            // speaks it once with QUEUE_FLUSH, dropping anything still queued. The name-only mode
            // applies only until Read is pressed, because isReadButtonClicked is never reset while
            // the screen is open.
            int count=settings.getSmsRepeatCount();
            if(settings.isSmsReadContactNameOnly() && !isReadButtonClicked){
                if(count > 0){
                    LogUtil.debug(LOG_TAG, "count="+count);
                    for(int i=0;i < count;i++){
                        mTts.speak(textMessageSender, TextToSpeech.QUEUE_ADD, bundle, null);
                    }
                }else{
                    mTts.speak(textMessageSender, TextToSpeech.QUEUE_FLUSH, bundle, null);
                }
            }else{
                if(count > 0){
                    LogUtil.debug(LOG_TAG, "count="+count);
                    for(int i=0;i < count;i++){
                        mTts.speak(textMessageSender+"\n"+ textMessageBody, TextToSpeech.QUEUE_ADD, bundle, null);
                    }
                }else{
                    mTts.speak(textMessageSender+"\n"+ textMessageBody, TextToSpeech.QUEUE_FLUSH, bundle, null);
                }
            }
            LogUtil.debug(LOG_TAG, "End speak call");
        }
    }

	

	/**
	 * Places the call directly through ACTION_CALL rather than opening a dialer, and does nothing
	 * when the number is null or blank.
	 */
	private void makeACall() {
		if(phoneNumber != null && phoneNumber.trim().length()!=0){
			String uriText="tel:"+phoneNumber; 
			Intent callIntent=new Intent(android.content.Intent.ACTION_CALL,Uri.parse(uriText));
			startActivity(callIntent);
		}
	}

	/**
	 * Opens the messaging app on a conversation with the sender's number; a null or blank number
	 * does nothing.
	 */
	private void openSMSView() {
		if(phoneNumber != null && phoneNumber.trim().length()!=0){
			String smsText="sms:"+phoneNumber; 
			Intent smsIntent=new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(smsText));
			startActivity(smsIntent);
		}
	}
	
	/**
	 * Kept in a field so that onDestroy can cancel a pending read.
	 */
	Timer myTimer=null;
	/**
	 * One-shot task with a 1000 ms delay; it runs on the Timer's own background thread, not the UI
	 * thread, and skips reading if speech has already started.
	 */
	private void startTimerTalk(){
		myTimer=new Timer();
		myTimer.schedule(new TimerTask() {			
			@Override
			public void run() {
				if(!mTts.isSpeaking()){
					readMessage();
				}
			}
		}, 1000);
		
	}
	
	
	/**
	 * Finds the contact id through the PhoneLookup filter URI for the sender's number. When no
	 * contact matches, contactId stays null, Long.parseLong throws, and the catch makes the method
	 * return null rather than throwing.
	 */
	public Bitmap getContactPhoto() {
		Bitmap photo=null;
		try {
			Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			ContentResolver cr=getContentResolver();

					Cursor cursor = cr.query(phoneUri,
				        new String[]{ContactsContract.Contacts._ID},null, null, null);
					String contactId = null;
					if (cursor != null && cursor.moveToFirst()) {
				    	contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
					}
					// The cursor is closed as soon as the id has been read, before the photo
					// stream is opened.
					if (cursor != null)
						cursor.close();

					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

					photo = BitmapFactory.decodeStream(input);
					if (input != null)
						input.close();
		}catch(Throwable t){
			LogUtil.debug(LOG_TAG, "Could not get Bitmap");
		}
		
		LogUtil.debug(LOG_TAG, String.valueOf(photo));

		return photo;
	}
	
    AdView adView = null;

	/**
	 * Pauses the ad while the screen is hidden; onResume restarts it once the activity returns.
	 */
	@Override
	public void onPause() {
	  if (adView != null) {
		  adView.pause();
	  }
	  super.onPause();
	}
	 
	@Override
	public void onResume() {
	  super.onResume();
	  if (adView != null) {
		  adView.resume();
	  }
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		if (myTimer != null) {
			myTimer.cancel();
		}
        if(mTts != null){
            mTts.stop();
            mTts.shutdown();
        }
		finish();
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		super.onDestroy();
	}
	
	   /**
	    * Shaking only stops the current speech and leaves the screen open. Any error during
	    * registration is swallowed, so the screen then works without shake handling.
	    */
	   public void registerShakeListener(){
		   LogUtil.debug(LOG_TAG, "registerShakeListener");
		   try{
	        mSensorListener=new ShakeEventListener();               
	        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
	                    
	        mSensorManager.registerListener(mSensorListener,
	            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
	            16);
	        
	        LogUtil.debug(LOG_TAG, "Shake Event=" + mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size());
	        mSensorListener
	                .setOnShakeListener(new ShakeEventListener.OnShakeListener() {

	                    public void onShake() {
	                        LogUtil.debug(LOG_TAG, "Shake Event called");
	                        if (mTts != null) {
	                            mTts.stop();
	                        }
	                    }
	                });
	        }catch(Throwable t){
	        }
	    }
	
}
