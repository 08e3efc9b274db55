/*
 * Announces an incoming caller's name aloud with TextToSpeech. onCreate puts the service in the
 * foreground (on O and later), creates the shared engine if there is none, gets the AudioManager
 * and registers a shake listener. onStartCommand only stores the call intent. The engine's onInit
 * callback then starts a worker thread that runs run(). That thread checks whether the call may be
 * processed and what the ringer mode is, resolves the caller's name, applies the speech settings
 * and queues the announcement. Speech can be cut off by shaking the device or by the static
 * stopTTS. onDestroy shuts down the engine, clears the ring-stream mute and unregisters the sensor
 * listener.
 */
package com.raldero.apps.lib.talkingplus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.ShakeEventListener;
import com.raldero.apps.lib.talkingplus.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CallerIDNotifyService extends Service implements TextToSpeech.OnInitListener, Runnable {
    private static final String LOG_TAG = "CallerIDNotifyService";
    private static final String STREAM_SYSTEM_STR = String.valueOf(AudioManager.STREAM_SYSTEM);
    private static final String UNKNOWN_NUMBER = "unknown number";
    /**
     * Set true by run once the announcement has been queued. Nothing in this class resets it.
     */
    public static boolean isCallerIDUsedTTS = false;
    /**
     * Static so that the static stopTTS can reach it. Null means no engine exists. onDestroy shuts
     * the engine down and sets this back to null.
     */
    private static TextToSpeech mTts = null;
    private AudioManager mAudioManager;
    private Intent mIntent;

    // ShakeEventListener
    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;
    private int mSysVol;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.debug(LOG_TAG, "onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            startForeground(1, notification);
        }

        // run is started only from onInit, and onInit fires only for an engine created here. So
        // speech happens only when this onCreate had to build a new engine.
        if (mTts == null) {
            mTts = new TextToSpeech(this, this);
            LogUtil.debug(LOG_TAG, "onCreate=" + (mTts != null ? mTts.toString() : "mTts is null"));
        }
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        registerShakeListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(LOG_TAG, "onStartCommand");
        // Kept for run(), which reads it later from the worker thread started in onInit. A ringing
        // call is broadcast with and without the number, in either order; the blank one does not
        // replace the one with the number.
        if (mIntent == null || intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) {
            mIntent = intent;
        }
        LogUtil.debug(LOG_TAG, "onStart");

        // The intent is only stored here. Speaking is driven by the engine's onInit callback, not
        // by this call.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onInit(int status) {
        LogUtil.debug(LOG_TAG, "onInit=" + (mTts != null ? mTts.toString() : "mTts is null"));

        if (mTts != null) {
            // The progress callbacks only log. Nothing waits on them, and nothing stops the
            // service when an utterance finishes.
            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    LogUtil.debug(LOG_TAG, "OnUtteranceProgressListener onStart");
                }

                @Override
                public void onDone(String s) {
                    LogUtil.debug(LOG_TAG, "OnUtteranceProgressListener onDone");
                }

                @Override
                public void onError(String s) {
                    LogUtil.debug(LOG_TAG, "OnUtteranceProgressListener onError");
                }
            });
        }

        // run is moved to a new thread so onInit returns at once, while the contact lookup and
        // settings reads happen off the callback. On ERROR nothing is spoken.
        if (status == TextToSpeech.SUCCESS) {
            LogUtil.debug(LOG_TAG, "onInit TextToSpeech.SUCCESS");

            Thread t = new Thread(this);
            t.start();

        } else if (status == TextToSpeech.ERROR) {
            LogUtil.debug(LOG_TAG, "onInit TextToSpeech.ERROR");
        }
    }

    @Override
    public void run() {
        LogUtil.info(LOG_TAG, "run called=" + (mTts != null ? mTts.toString() : "mTts is null"));

        LogUtil.debug(LOG_TAG, "Test 1");

        try {

            if (mTts == null) {
                LogUtil.debug(LOG_TAG, "In run:mTts is null");
                return;
            }
            LogUtil.debug(LOG_TAG, "Test 2");

            LogUtil.debug(LOG_TAG, "Test 3");
            // Util.canProcessCall receives the intent stored by onStartCommand. When it returns
            // false the thread ends silently.
            if (!Util.canProcessCall(getApplicationContext(), mIntent)) {
                LogUtil.info(LOG_TAG, "In run:can process call == false");
                return;
            }
            LogUtil.debug(LOG_TAG, "Test 4");
            LogUtil.debug(LOG_TAG, "In run:mAudioManager");

            int ringerMode = mAudioManager.getRingerMode();

            // Silent and vibrate modes suppress the announcement, so the spoken name follows the
            // user's ringer choice. Only other modes go on to speak.
            if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                LogUtil.debug(LOG_TAG, "In run:Not speaking - volume is 0");
                return;
            } else {
                logAudioInfo(mAudioManager);
            }

            LogUtil.debug(LOG_TAG, "Test 5");
            LogUtil.debug(LOG_TAG, "In run:findContactFromNumber");

            // A missing number makes findContactFromNumber return "unknown number", so the caller
            // is announced as "Call from unknown number".
            String name = findContactFromNumber(mIntent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));

            LogUtil.debug(LOG_TAG, "In run:findContactFromNumber name=" + name);

            LogUtil.debug(LOG_TAG, "Test 6");

            mSysVol = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);


            LogUtil.debug(LOG_TAG, "Test 7");
            // These parameters are copied into a Bundle for the speak overload that takes one.
            // They set the utterance id to "call" and route speech to the music stream, so the
            // music volume governs loudness rather than the ringer volume.
            HashMap<String, String> myHashAlarm = new HashMap();

            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "call");
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));

            Bundle bundle = new Bundle();
            for (Iterator<Map.Entry<String, String>> it = myHashAlarm.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }

            LogUtil.debug(LOG_TAG, "Test 8");
            LogUtil.debug(LOG_TAG, "In run:adding options to TTS");
            // say the name of the caller
            LogUtil.debug(LOG_TAG, "In run:Speaking");

            Settings settings = DataStoreHelper.getSettings(getApplicationContext());
            String language = settings.getLanguage();
            float rate = settings.getSpeechRate();
            float pitch = settings.getSpeechPitch();
            int callerCount = settings.getCallerIDRepeatCount();

            LogUtil.debug(LOG_TAG, "In run:Language:[" + language + "]");
            // With no stored language, the engine is set to an English locale.
            if (language != null) {
                mTts.setLanguage(Util.getStoredLocale(language));
            } else {
                mTts.setLanguage(new Locale("en"));
            }

            mTts.setSpeechRate(rate);
            mTts.setPitch(pitch);

            LogUtil.debug(LOG_TAG, "Test 9");
            // With a count above 1, each copy is queued with QUEUE_ADD so they play back to back;
            // a count of 3 gives three announcements. A count of 1, 0 or less falls to the else
            // branch, which speaks once with QUEUE_FLUSH and drops anything already queued.
            if (callerCount > 1) {
                LogUtil.debug(LOG_TAG, "In run:count=" + callerCount);
                for (int i = 0; i < callerCount; i++) {
                    mTts.speak("Call from \n" + name, TextToSpeech.QUEUE_ADD, bundle, null);
                }
            } else {
                mTts.speak("Call from \n" + name, TextToSpeech.QUEUE_FLUSH, bundle, null);
            }

            LogUtil.debug(LOG_TAG, "Test 10");
            isCallerIDUsedTTS = true;

        } catch (Exception e) {
            LogUtil.debug(LOG_TAG, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(LOG_TAG, "onDestroy");
        // Setting the field to null after shutdown lets the next onCreate build a fresh engine. It
        // also turns stopTTS and the shake handler into no-ops.
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }

        // Clears any mute on the ring stream when the service ends. unmuteRinger does nothing if
        // mAudioManager was never set.
        unmuteRinger();

        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    /**
     * Tries the number as given, then a local form for '+' numbers, then a formatted number. For
     * "+441234567890" the last ten digits give "01234567890". A '+' number of ten characters or
     * fewer has no such form and is not retried.
     */
    private String findContactFromNumber(String number) {
        String name = null;

        // A null number returns the UNKNOWN_NUMBER text directly, without a lookup.
        if (number == null) {
            return UNKNOWN_NUMBER;
        }

        name = Util.getContactName(number, getApplicationContext());
        if (name == null) {
            // retry an international number with its last ten digits in local form
            if (number.charAt(0) == '+' && number.length() > 10) {
                number = "0" + number.substring(number.length() - 10);
                name = Util.getContactName(number, getApplicationContext());
            }
        }

        if (name == null) {
            // If the local-form retry ran, the rewritten number is what gets formatted. For
            // "+441234567890" with no contact match, "01234567890" is passed to
            // Util.parsePhoneNumber.
            name = Util.parsePhoneNumber(number);
        }

        return name;
    }

    /**
     * Stops the current and queued speech but keeps the engine alive, so a later announcement can
     * still play. It does nothing when no engine exists.
     */
    public static void stopTTS() {
        LogUtil.debug(LOG_TAG, "stopTTS");
        if (mTts != null) {
            mTts.stop();
        }
    }

    private void unmuteRinger() {
        LogUtil.debug(LOG_TAG, "Reset Ringer Volume");
        // Any exception from the mute call is swallowed, so onDestroy always goes on to unregister
        // the sensor.
        try {
            if (mAudioManager != null) {
                mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Only logs the ringer mode, ring and music volumes and headset state. It changes nothing and
     * feeds no decision.
     */
    private void logAudioInfo(AudioManager audioManager) {
        LogUtil.debug(LOG_TAG, "Is Ringert RINGER_MODE_SILENT:" + ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ? "true" : "false"));
        LogUtil.debug(LOG_TAG, "Is Ringert RINGER_MODE_VIBRATE:" + ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) ? "true" : "false"));

        LogUtil.debug(LOG_TAG, "STREAM_RING volume:" + audioManager.getStreamVolume(AudioManager.STREAM_RING));
        LogUtil.debug(LOG_TAG, "STREAM_MUSIC volume:" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        LogUtil.debug(LOG_TAG, "isWiredHeadsetOn:" + audioManager.isWiredHeadsetOn());
        LogUtil.debug(LOG_TAG, "isBluetoothA2dpOn:" + audioManager.isBluetoothA2dpOn());

    }

    public void registerShakeListener() {

        LogUtil.debug(LOG_TAG, "registerShakeListener");
        try {
            mSensorListener = new ShakeEventListener();

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The last argument is the sampling period in microseconds, as SensorManager's int
            // overload takes it.
            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 16);
            LogUtil.debug(LOG_TAG, "Shake Event=" + mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size());

            // A shake stops speech in progress without shutting down the engine or stopping the
            // service.
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
                @Override
                public void onShake() {
                    LogUtil.debug(LOG_TAG, "Shake Event called");
                    if (mTts != null) {
                        mTts.stop();
                    }
                }
            });
        } catch (Throwable t) {
        }

    }

}
