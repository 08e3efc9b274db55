/*
 * Runs the caller ID ad view as a short-lived started service. On Android O and later, onCreate
 * first registers a notification channel and puts the service in the foreground with a blank
 * notification. Each onStartCommand then hands the application context to Util.openCallerIDAdView
 * and stops the service straight away.
 */
package com.raldero.apps.lib.talkingplus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;

public class CallerIDAdDisplayService extends Service {
    private static final String LOG_TAG = "CallerIDAdDisplayService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.debug(LOG_TAG, "onCreate");
        // Notification channels and the channel-aware Notification.Builder exist only from API 26.
        // On older devices this block is skipped, and the service runs without a foreground
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_02";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // The notification id passed to startForeground must be nonzero, so 1 is used.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(LOG_TAG, "onStartCommand");
        Util util = new Util();
        util.openCallerIDAdView(getApplicationContext());

        // The ad view is opened synchronously before this point, so the service has nothing left
        // to do. START_NOT_STICKY keeps the system from recreating it after it is killed.
        stopSelf();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(LOG_TAG, "onDestroy");
        super.onDestroy();
    }
}
