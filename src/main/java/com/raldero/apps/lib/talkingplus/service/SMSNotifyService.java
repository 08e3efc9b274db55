/*
 * Handles one incoming text message per start command. The message arrives in the start intent.
 * Processing stops when the stored settings deactivate all processing or SMS processing, or when
 * do-not-disturb applies. Otherwise a blocked sender or a blocked tag in the text only gets
 * logged, and any other message opens SMSReaderView with its text, sender and timestamp. The
 * service stops itself after each command.
 */
package com.raldero.apps.lib.talkingplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.raldero.apps.lib.talkingplus.activity.SMSReaderView;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;

public class SMSNotifyService extends Service {
    private static final String LOG_TAG = "SMSNotifyService";
    private Intent mIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.debug(LOG_TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(LOG_TAG, "onStartCommand");
        mIntent = intent;
        LogUtil.debug(LOG_TAG, "onStart");
        // A null intent skips processing, but the service still stops below.
        if (mIntent != null) {
            LogUtil.debug(LOG_TAG,
                    "Request received to start reading sms");
            process();
        }
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    public void process() {
        // The instance is used only for the block lookups further down. Settings come through the
        // static getSettings.
        DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());
        {
            Settings settings = DataStoreHelper.getSettings(getApplicationContext());
            if (settings.isGlobalProcessingDeactivate() || settings.isSmsProcessingDeactivate()) {
                LogUtil.debug(LOG_TAG, "isTurnOffTalkingPlus==true");
                return;
            }


            if (Util.isDoNotDisturb(settings)) {
                LogUtil.debug(LOG_TAG, "isDoNotDisturb==true");
                return;
            }
        }

        // The sender check runs before the text check, and either match ends processing with only
        // a log line. The text check runs only when the sender is not blocked.
        if (dataStoreHelper.isContactBlocked(mIntent.getStringExtra(Constants.SMS_SENDER_NUMBER))) {
            LogUtil.debug(LOG_TAG, "Block content " + mIntent.getStringExtra(Constants.SMS_SENDER_NUMBER));
        } else if (dataStoreHelper.isTagBlocked(mIntent.getStringExtra(Constants.SMS_TEXT_MESSAGE))) {
            LogUtil.debug(LOG_TAG, "Block content " + mIntent.getStringExtra(Constants.SMS_SENDER_NUMBER));
        } else {
            LogUtil.debug(LOG_TAG, "[SMSApp] onReceiveIntent: " + mIntent.getStringExtra(Constants.SMS_TEXT_MESSAGE));
            Intent msgintent = new Intent();
            msgintent.setClass(getApplicationContext(), SMSReaderView.class);
            // NEW_TASK is required to start an activity from the application context, which is not
            // an activity. CLEAR_TOP removes any activities above an existing SMSReaderView in its
            // task, so that instance comes to the front and no extra copy is stacked above them.
            msgintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            msgintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            msgintent.putExtra(Constants.SMS_TEXT_MESSAGE, mIntent.getStringExtra(Constants.SMS_TEXT_MESSAGE));
            msgintent.putExtra(Constants.SMS_SENDER_NUMBER, mIntent.getStringExtra(Constants.SMS_SENDER_NUMBER));
            // A missing timestamp is passed on as 0.
            msgintent.putExtra(Constants.SMS_TIME_STAMP, mIntent.getLongExtra(Constants.SMS_TIME_STAMP, 0L));
            getApplicationContext().startActivity(msgintent);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(LOG_TAG, "onDestroy");
    }

}
