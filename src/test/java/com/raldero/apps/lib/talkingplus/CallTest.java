/*
 * Robolectric tests of caller announcement: phone-state broadcasts go through the manifest's
 * receivers, the started CallerIDNotifyService is run by hand, and the shadow TextToSpeech records
 * what is spoken. The helpers keep the running service instance in a field so that a later idle or
 * off-hook broadcast can destroy it as the system would. Further tests cover the promotion shown
 * after a call and the Util checks behind call processing, ads, quiet hours and number formatting.
 */
package com.raldero.apps.lib.talkingplus;

import static com.raldero.apps.lib.talkingplus.Host.app;
import static com.raldero.apps.lib.talkingplus.Host.settings;
import static com.raldero.apps.lib.talkingplus.Host.store;
import static com.raldero.apps.lib.talkingplus.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.raldero.apps.lib.talkingplus.activity.CallerIDAdActivity;
import com.raldero.apps.lib.talkingplus.activity.MainActivity;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.receiver.PhoneIntentReceiver;
import com.raldero.apps.lib.talkingplus.service.CallerIDAdDisplayService;
import com.raldero.apps.lib.talkingplus.service.CallerIDNotifyService;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /**
     * The notify service currently running, or null; phone() clears it once the receiver stops the
     * service.
     */
    private CallerIDNotifyService service;

    @Before
    public void setUp() {
        // These statics can outlive a test in the same process, so an earlier engine or in-call
        // flag would otherwise change whether and how the next ring is announced.
        ReflectionHelpers.setStaticField(CallerIDNotifyService.class, "mTts", null);
        ReflectionHelpers.setStaticField(PhoneIntentReceiver.class, "isInCall", false);
        CallerIDNotifyService.isCallerIDUsedTTS = false;
        PhoneData.install();
        PhoneData.contact("5551234567", "Ann", 7);
        // Makes US English report as available, so the service can set it as the engine's
        // language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Host.addAccelerometer();
    }

    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number);
    }

    /** The system's phone state broadcast; a service the receiver stops is destroyed, as the system does. */
    private void phone(String state) {
        Host.broadcast(phoneState(state, null));
        // Stopping is only recorded by the shadow, so the held instance's onDestroy is called here
        // by hand.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        if (stopped != null && service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /**
     * The phone rings, broadcast once for each number given: the announcing service starts, if the
     * receiver starts it, and its engine is made.
     */
    private TextToSpeech ring(String... numbers) {
        for (String number : numbers) {
            Host.broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, number));
        }
        // All starts of the service since the last run go to one instance. Null means the receiver
        // started none, as during a call.
        service = Host.runStartedService(CallerIDNotifyService.class);
        return service == null ? null : ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private TextToSpeech ringAndSpeak(int times, String... numbers) throws InterruptedException {
        ring(numbers);
        // Speech begins only after the engine reports success and is spoken from the app's own
        // threads, so the count is polled.
        TextToSpeech tts = Host.ttsReady();
        assertTrue(waitFor(() -> shadowOf(tts).getSpokenTextList().size() == times));
        return tts;
    }

    private static void callerRepeats(int count) {
        Settings settings = settings();
        settings.setCallerIDRepeatCount(count);
        store(settings);
    }

    @Test
    public void ringingAnnouncesTheContactOrTheSpacedNumberTheStoredNumberOfTimes() throws InterruptedException {
        callerRepeats(3);
        // With three repeats, the last speak call queues behind the others with QUEUE_ADD. With
        // one repeat it flushes, and an unknown number is read out spaced in groups of three,
        // three and four.
        TextToSpeech tts = ringAndSpeak(3, "5551234567");
        assertEquals(Collections.nCopies(3, "Call from \nAnn"), shadowOf(tts).getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        assertEquals(R.drawable.icon, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        callerRepeats(1);
        tts = ringAndSpeak(1, "5559876543");
        assertEquals(List.of("Call from \n 555 987 6543"), shadowOf(tts).getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        assertEquals(Locale.US, shadowOf(tts).getCurrentLanguage());
        phone(TelephonyManager.EXTRA_STATE_IDLE);

        // Holding READ_CALL_LOG, the app gets each ringing broadcast with and without the number.
        for (String[] broadcasts : new String[][]{{"5551234567", null}, {null, "5551234567"}}) {
            // Whichever of the two broadcasts carries the number, the call is announced once, by
            // name.
            tts = ringAndSpeak(1, broadcasts);
            assertEquals(List.of("Call from \nAnn"), shadowOf(tts).getSpokenTextList());
            phone(TelephonyManager.EXTRA_STATE_IDLE);
        }
    }

    @Test
    public void aSilentOrVibratingRingerOrASecondCallDuringACallIsNotAnnounced() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            audio.setRingerMode(mode);
            TextToSpeech tts = ring("5551234567");
            // Even with run() invoked directly, nothing is spoken while the ringer is silent or
            // vibrating.
            service.run();
            assertEquals(List.of(), shadowOf(tts).getSpokenTextList());
            phone(TelephonyManager.EXTRA_STATE_IDLE);
        }

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Once the phone is off hook, a new ringing broadcast starts no announcing service.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertNull(ring("5551234567"));
    }

    @Test
    public void answeringHangingUpOrShakingStopsTheSpeech() throws InterruptedException {
        TextToSpeech tts = ringAndSpeak(5, "5551234567");
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // The reading 20, 18, 9 has magnitude sqrt(805), about 28.4 m/s² or 2.9 g. That is above
        // ShakeEventListener's 2.5 g threshold, so it counts as a shake and stops the speech;
        // going idle then shuts the engine down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{20f, 18f, 9f}).build());
        assertTrue(shadowOf(tts).isStopped());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(shadowOf(tts).isShutdown());

        tts = ringAndSpeak(5, "5551234567");
        // Answering both stops and shuts down the engine in one step.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(shadowOf(tts).isStopped());
        assertTrue(shadowOf(tts).isShutdown());
    }

    /**
     * Announces a call, hangs up, then runs the promotion service the hang-up started and returns
     * the activity it opened, or null.
     */
    private Intent hangUpAfterAnnouncement() throws InterruptedException {
        ringAndSpeak(5, "5551234567");
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        Host.runStartedService(CallerIDAdDisplayService.class);
        return Host.nextStartedActivity();
    }

    @Test
    public void hangingUpAfterAnAnnouncementOpensThePromotionOncePerDayWhileAdsAreLiked() throws InterruptedException {
        Intent promotion = hangUpAfterAnnouncement();
        assertEquals(CallerIDAdActivity.class.getName(), promotion.getComponent().getClassName());
        // A second hang-up on the same day opens nothing. With the time reset but ads disliked,
        // nothing opens either.
        assertNull(hangUpAfterAnnouncement());

        Settings settings = settings();
        settings.setLastPopUpAdDisplayTime(0);
        settings.setILikeAds(false);
        store(settings);
        assertNull(hangUpAfterAnnouncement());

        // Exercises the promotion screen's three buttons: the store link, the settings screen
        // opened on its call-settings tab, and closing.
        CallerIDAdActivity screen = Robolectric.buildActivity(CallerIDAdActivity.class, promotion).setup().get();
        Host.press(screen.getWindow().getDecorView(), "Get the app");
        assertEquals("market://details?id=com.raldero.android.talkingplus", Host.nextStartedActivity().getDataString());
        Host.press(screen.getWindow().getDecorView(), "Caller ID settings");
        Intent settingsScreen = Host.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), settingsScreen.getComponent().getClassName());
        assertTrue(settingsScreen.getBooleanExtra("DISPLAY_CALL_SETTING_TAB", false));
        Host.press(screen.getWindow().getDecorView(), "Close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void canProcessCallChecksSwitchesQuietHoursAndKnownContacts() throws InterruptedException {
        Intent known = phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        Intent unknown = phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559876543");
        assertTrue(Util.canProcessCall(app(), unknown));

        // The same settings object is changed and stored step by step, so reading only known
        // contacts stays on for every later check, which therefore uses the known number.
        Settings settings = settings();
        settings.setCallerIDReadOnlyKnownContacts(true);
        store(settings);
        assertFalse(Util.canProcessCall(app(), unknown));
        assertTrue(Util.canProcessCall(app(), known));

        settings.setGlobalProcessingDeactivate(true);
        store(settings);
        assertFalse(Util.canProcessCall(app(), known));
        settings.setGlobalProcessingDeactivate(false);
        settings.setCallerIDProcessingDeactivate(true);
        store(settings);
        assertFalse(Util.canProcessCall(app(), known));
        settings.setCallerIDProcessingDeactivate(false);
        store(settings);
        // With each switch off again, a quiet-hours window around now is enough on its own to
        // refuse the call.
        Host.quietHoursNow();
        assertFalse(Util.canProcessCall(app(), known));
    }

    @Test
    public void isShowAdAllowsOnePromotionPerDayAndNoneWhenAdsAreOff() {
        assertTrue(Util.isShowAd(app()));
        // A true result stamps the display time, so an immediate second check is false.
        assertFalse(Util.isShowAd(app()));

        Settings settings = settings();
        // A stamp one second older than AD_DISPLAY_TIME_SPAN allows the promotion again.
        settings.setLastPopUpAdDisplayTime(Calendar.getInstance().getTimeInMillis() - Constants.AD_DISPLAY_TIME_SPAN - 1000);
        store(settings);
        assertTrue(Util.isShowAd(app()));

        settings = settings();
        settings.setLastPopUpAdDisplayTime(0);
        settings.setILikeAds(false);
        store(settings);
        // With ads disliked the answer is false and the stored time stays 0, so refusing does not
        // stamp it.
        assertFalse(Util.isShowAd(app()));
        assertEquals(0, settings().getLastPopUpAdDisplayTime());
    }

    @Test
    public void isBetweenTimeMatchesOnlyASetWindowAroundNowWithinTheDay() throws InterruptedException {
        Host.quietHoursNow();
        Settings settings = settings();
        assertTrue(Util.isBetweenTime(settings.getFromTime(), settings.getToTime()));
        assertTrue(Util.isDoNotDisturb(settings));
        // Windows never wrap, so the reversed pair is false. Text that is not a time also gives
        // false instead of failing.
        assertFalse(Util.isBetweenTime(settings.getToTime(), settings.getFromTime()));
        assertFalse(Util.isBetweenTime("From Time", settings.getToTime()));
        assertFalse(Util.isBetweenTime(settings.getFromTime(), "soon"));
        // isDoNotDisturb follows the flag on the object passed, even though it is not stored.
        settings.setDoNotDisturbBetween(false);
        assertFalse(Util.isDoNotDisturb(settings));
    }

    @Test
    public void parsePhoneNumberSpacesDigitsAndLeavesNamesAlone() {
        // A leading +1 or a bare ten digits give a space, then groups of 3, 3 and 4; five digits
        // give 1 2345; letters pass through unchanged. parseSMSAddress drops the +1 without adding
        // spaces.
        assertEquals(" 555 123 4567", Util.parsePhoneNumber("+15551234567"));
        assertEquals(" 555 123 4567", Util.parsePhoneNumber("5551234567"));
        assertEquals("1 2345", Util.parsePhoneNumber("12345"));
        assertEquals("AMAZON", Util.parsePhoneNumber("AMAZON"));
        assertEquals("5551234567", Util.parseSMSAddress("+15551234567"));
    }
}
