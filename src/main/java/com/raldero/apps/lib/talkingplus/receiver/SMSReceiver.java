/*
 * Gathers an incoming SMS broadcast into one text, a sender and a timestamp, and hands them to
 * SMSNotifyService. The message is dropped while the phone is ringing. Otherwise each PDU in the
 * bundle is decoded, with the PDU format chosen on API 23 and later. The parts are joined in order
 * into one body, and the sender and time come from the first part. The original extras plus these
 * three values go to the service. Any exception while decoding or starting the service is logged,
 * and the message goes no further.
 */
package com.raldero.apps.lib.talkingplus.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.raldero.apps.lib.talkingplus.service.SMSNotifyService;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;

public class SMSReceiver extends BroadcastReceiver {
	
	private static final String LOG_TAG = "SMSReceiver";
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private static final String FORMAT_3GPP = "3gpp";  
	private static final String FORMAT_3GPP2 = "3gpp2"; 
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if(  intent.getAction().equals(ACTION)){
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);                	
    		// While a call is ringing the SMS is neither queued nor passed on, and no service is
    		// started for it.
    		if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING){
    			return;
    		}
    		           		
    		Bundle bundle = intent.getExtras();        		
    		SmsMessage[] msgs = null;
    		StringBuffer smsBody = new StringBuffer();
    		String smsSenderNumber = null;
    		// These defaults remain when the bundle is null, so the service then receives an empty
    		// body, a null sender and a timestamp of 0.
    		String smsbodyStr ="";
    		long smsTimeStamp =0;
			//catch error while getting bulk messages 
			try{
        		if (bundle != null){        			
        			
        			// If the bundle has no pdus entry, reading pdus.length throws; the catch below
        			// logs it and no service starts.
        			Object[] pdus = (Object[]) bundle.get("pdus");
                    msgs = new SmsMessage[pdus.length];
                    
                    for (int i=0; i < msgs.length; i++){                    	
                    	// From API 23 the overload that takes the PDU format is used, with the
                    	// broadcast's own format, or one chosen from the phone type if it has none.
                    	if (Build.VERSION.SDK_INT >= 23) {                    		
                    		msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i],  bundle.getString("format", getFormat(telephonyManager)));
                    	}else{
                    		msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    	}
                    	
                    	if(i == 0){
	                    	// get sender number form only first message
                    		smsSenderNumber = Util.parsePhoneNumber(msgs[i].getOriginatingAddress());  
	                    	LogUtil.debug(LOG_TAG,  "smsSenderNumber: "+smsSenderNumber);
							// The time also comes from the first part; for example, a three-part
							// message gives one sender and the timestamp of part one.
							smsTimeStamp = msgs[i].getTimestampMillis();
							LogUtil.debug(LOG_TAG,"smsTimeStamp="+smsTimeStamp);
                    	}
                    	// Bodies are appended in PDU order with no separator, so the parts of a
                    	// split message join back into one continuous text.
                    	smsBody.append(msgs[i].getMessageBody().toString());
                    	LogUtil.debug(LOG_TAG,"User Data="+msgs[i].getUserData().toString());
                    }
                    
                    smsbodyStr = smsBody.toString();
        		}        		
        		
        		
				Intent serviceIntent = new Intent(context, SMSNotifyService.class);
       		 
		        // Adding some data
				serviceIntent.setAction(intent.getAction());
		        // The original broadcast extras, raw pdus included, are copied first, and the
		        // decoded values are then added under the Constants keys.
		        serviceIntent.putExtras(intent);
		         
		        serviceIntent.putExtra(Constants.SMS_TEXT_MESSAGE, smsbodyStr);
		        serviceIntent.putExtra(Constants.SMS_SENDER_NUMBER,smsSenderNumber);
		        serviceIntent.putExtra(Constants.SMS_TIME_STAMP,smsTimeStamp);
		        
		        
		        // Unlike the call receiver, this uses plain startService on every API level; the
		        // returned ComponentName only decides which log line is written.
		        ComponentName componentName = context.startService(serviceIntent);
		         
		        
		        if (componentName != null) {
		        	LogUtil.debug(LOG_TAG,"SMSNotifyService Service is already running");
		        } else {
		        	LogUtil.debug(LOG_TAG,"SMSNotifyService , There is no service running, starting service..");
		        }
               
               
        	}catch(Exception e){
        		// Failures end here: the message is neither retried nor handed to the service.
        		LogUtil.debug(LOG_TAG,e.getMessage());              		
        	}
	    }
	}
	
	
	 /**
	  * CDMA phones get "3gpp2", and every other phone type falls through to "3gpp".
	  */
	 private String getFormat(TelephonyManager tm) {  
	        switch (tm.getPhoneType()) { 
	            case TelephonyManager.PHONE_TYPE_CDMA:  
	                return FORMAT_3GPP2;  
	            default:  
	                return FORMAT_3GPP;  
	        }  
	 } 
}
