/*
 * Turns phone state broadcasts into starting or stopping caller ID speech. A ringing state starts
 * CallerIDNotifyService unless a call is already off hook. Off hook and idle both stop that
 * service's TTS and the service itself. Idle also starts CallerIDAdDisplayService when the
 * is_free_app meta data is true and the caller ID service has set isCallerIDUsedTTS. The static
 * isInCall flag carries call state from one broadcast to the next.
 */
package com.raldero.apps.lib.talkingplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raldero.apps.lib.talkingplus.service.CallerIDAdDisplayService;
import com.raldero.apps.lib.talkingplus.service.CallerIDNotifyService;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;

public class PhoneIntentReceiver extends BroadcastReceiver {

	private final static String LOG_TAG = "PhoneIntentReceiver";
	
	/**
	 * Static, so the value survives between broadcasts; it is set true on off hook and false on
	 * idle, which lets a second ring during an active call be ignored.
	 */
	private static boolean isInCall =false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.info(LOG_TAG, "onReceive","on Recieve called");
		// If the meta data lookup returns null, unboxing it into a boolean throws before any state
		// is handled.
		boolean isFreeApp = (Boolean) Util.getActivityMetaData("is_free_app", context);
		
		LogUtil.debug(LOG_TAG,"is_free_app="+isFreeApp);
		
		// Only phone state changes are handled; any other action leaves the method with nothing
		// done.
		if (intent != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			LogUtil.debug(LOG_TAG,"ACTION_PHONE_STATE_CHANGED");
			
			LogUtil.debug(LOG_TAG,"onReceive","isInCall="+isInCall);
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				LogUtil.info(LOG_TAG,"onReceive","***********CALL_STATE_RINGING");
				
				if(isInCall ){// if it is a call in call then ignore
					return;
				}
				
				// Cleared before the service starts, so the ad check at the next idle state
				// reflects only whether this ring led to speech.
				CallerIDNotifyService.isCallerIDUsedTTS=false;
				Intent serviceIntent = new Intent(context, CallerIDNotifyService.class);
		
		        serviceIntent.setAction(intent.getAction());
				serviceIntent.putExtras(intent);
		
				// From Android O onward a service started from the background must be started as a
				// foreground service, and the service must then call startForeground itself.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					context.startForegroundService(serviceIntent);
				}else{
					context.startService(serviceIntent);
				}
			}
			else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				LogUtil.debug(LOG_TAG,"CALL_STATE_OFFHOOK");
				isInCall =true;
				// Answering the call cuts off any caller ID speech that is still playing.
				processStopSpeaking(context);
			}
			
			else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				LogUtil.debug(LOG_TAG,"CALL_STATE_IDLE");
				isInCall =false;
				processStopSpeaking(context);
				
                // caller ID speech was used during this call
				if(CallerIDNotifyService.isCallerIDUsedTTS && isFreeApp){
					LogUtil.debug(LOG_TAG,"start CallerIDAdDisplayService");
					// Cleared before the ad service starts, so a later idle broadcast with no new
					// speech does not start it again.
					CallerIDNotifyService.isCallerIDUsedTTS = false;
					Intent serviceIntent = new Intent(context, CallerIDAdDisplayService.class);
					serviceIntent.setAction(intent.getAction());
			        serviceIntent.putExtras(intent);
			         
			        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				        context.startForegroundService(serviceIntent);
				   }else{
					   context.startService(serviceIntent);
					}
			    }
			}
			}
		
	}
	private void processStopSpeaking(final Context applicationContext){
		LogUtil.debug(LOG_TAG,"Try stopping talking");
		CallerIDNotifyService.stopTTS();
		applicationContext.stopService(new Intent(applicationContext, CallerIDNotifyService.class));
	
	}
}
