/*
 * Follows an incoming SMS from the radio PDUs through the receiver and SMSNotifyService to the
 * reader screen under Robolectric. It then checks what the reader shows and speaks. setUp gives
 * every test a known contact for the sender, phone-state permission, a US voice and an
 * accelerometer. Tests change behaviour by storing Settings before calling receive or openReader.
 */
package com.raldero.apps.lib.talkingplus;

import static com.raldero.apps.lib.talkingplus.Host.app;
import static com.raldero.apps.lib.talkingplus.Host.idle;
import static com.raldero.apps.lib.talkingplus.Host.settings;
import static com.raldero.apps.lib.talkingplus.Host.store;
import static com.raldero.apps.lib.talkingplus.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.activity.SMSReaderView;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.service.SMSNotifyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /**
     * The sender's number with a leading country digit. The app passes it on as " 555 123 4567",
     * whose digits match the contact.
     */
    private static final String SENDER = "15551234567";
    /**
     * The sender line, both shown and spoken, for the contact Ann.
     */
    private static final String FROM_ANN = "SMS from Ann\n";

    @Before
    public void setUp() {
        PhoneData.install();
        // Stored under ten digits with id 7, so a lookup of the formatted number finds Ann.
        PhoneData.contact("5551234567", "Ann", 7);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        Host.addAccelerometer();
    }

    private static void callState(int state) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /** The message goes from the radio through the receiver and the service: the reader it opens, if any. */
    private static Intent receive(String body) {
        // Returns null when the service starts no reader.
        Host.receiveSms(Host.smsPdu(SENDER, body));
        Host.runStartedService(SMSNotifyService.class);
        return Host.nextStartedActivity();
    }

    private static SMSReaderView openReader() {
        // Builds the reader from the very intent the service started.
        SMSReaderView reader = Robolectric.buildActivity(SMSReaderView.class, receive("Meet me at noon")).setup().get();
        idle();
        return reader;
    }

    private static List<String> spoken(TextToSpeech tts) {
        return shadowOf(tts).getSpokenTextList();
    }

    @Test
    public void receiverJoinsThePartsAndHandsSenderAndTimeToTheService() {
        // Two parts of one message arrive in a single broadcast and must reach the service as one
        // text.
        Host.receiveSms(Host.smsPdu(SENDER, "Meet me "), Host.smsPdu(SENDER, "at noon"));
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(SMSNotifyService.class.getName(), started.getComponent().getClassName());
        assertEquals("Meet me at noon", started.getStringExtra("com.talkingplus.android.SMS_TEXT_MESSAGE"));
        assertEquals(" 555 123 4567", started.getStringExtra("SMS_SENDER_NUMBER"));
        assertEquals(Instant.parse("2026-12-16T12:34:56Z").toEpochMilli(), started.getLongExtra("SMS_TIME_STAMP", 0));

        Host.receiveSms(Host.smsPdu(SENDER, "One part"));
        assertEquals("One part", shadowOf(app()).getNextStartedService().getStringExtra("com.talkingplus.android.SMS_TEXT_MESSAGE"));

        // While the phone rings, the receiver starts no service at all.
        callState(TelephonyManager.CALL_STATE_RINGING);
        Host.receiveSms(Host.smsPdu(SENDER, "While ringing"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void serviceDropsTheMessageForEachOffSwitchAndInQuietHours() throws InterruptedException {
        // With default settings a message opens the reader, and each off switch below then blocks
        // it.
        assertNotNull(receive("hello"));

        Settings settings = settings();
        settings.setGlobalProcessingDeactivate(true);
        store(settings);
        assertNull(receive("hello"));

        settings.setGlobalProcessingDeactivate(false);
        settings.setSmsProcessingDeactivate(true);
        store(settings);
        assertNull(receive("hello"));

        settings.setSmsProcessingDeactivate(false);
        store(settings);
        // Each earlier block is undone first, so only one reason applies at a time.
        Host.quietHoursNow();
        assertNull(receive("hello"));
    }

    @Test
    public void readerShowsTheMessageAndSpeaksItTheStoredNumberOfTimesInTheStoredLanguage() throws InterruptedException {
        // A photo row for contact 7, which the reader shows as the contact image.
        PhoneData.put("content://com.android.contacts/contacts/7/photo", new String[]{"data15"}, new Object[]{new byte[]{1, 2, 3}});
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Settings settings = settings();
        settings.setSmsRepeatCount(2);
        // "deu_DEU" is Locale.GERMANY in ISO3 form, made available just above.
        settings.setLanguage("deu_DEU");
        store(settings);

        SMSReaderView reader = openReader();
        String from = ((TextView) reader.findViewById(R.id.from_text)).getText().toString();
        // The sender line is followed by a space and the message time.
        assertTrue(from, from.startsWith(FROM_ANN + " ") && from.contains("Dec 16 at "));
        assertEquals("Meet me at noon", ((TextView) reader.findViewById(R.id.body_text)).getText().toString());
        assertNotNull(((ImageView) reader.findViewById(R.id.contact_image)).getDrawable());

        TextToSpeech tts = Host.ttsReady();
        // A repeat count of 2 speaks twice. Each utterance joins the sender line and the body with
        // an extra newline.
        assertTrue(waitFor(() -> spoken(tts).size() == 2));
        assertEquals(FROM_ANN + "\nMeet me at noon", spoken(tts).get(1));
        assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());
        // Reading opens no further activity.
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void readerSpeaksOnlyTheSenderWhenAskedAndNothingWhenNotifyOnlyOrInACall() throws InterruptedException {
        Settings settings = settings();
        settings.setSmsReadContactNameOnly(true);
        store(settings);
        TextToSpeech tts = openReaderAndInitTts();
        // Name-only reading speaks the sender line alone, once.
        assertTrue(waitFor(() -> spoken(tts).size() == 1));
        assertEquals(FROM_ANN, spoken(tts).get(0));

        settings.setSmsReadContactNameOnly(false);
        settings.setSmsDoNotReadLoud(true);
        store(settings);
        TextToSpeech notifyOnly = openReaderAndInitTts();

        settings.setSmsDoNotReadLoud(false);
        store(settings);
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        TextToSpeech inCall = openReaderAndInitTts();
        // Silence cannot be waited for as a condition, so the test sleeps before checking that
        // both readers spoke nothing.
        Thread.sleep(1500);
        assertEquals(List.of(), spoken(notifyOnly));
        assertEquals(List.of(), spoken(inCall));
    }

    private static TextToSpeech openReaderAndInitTts() {
        openReader();
        return Host.ttsReady();
    }

    @Test
    public void readCallReplyAndCancelButtons() {
        SMSReaderView reader = openReader();
        // The engine is taken as the last one created, without Host.ttsReady, and after the Read
        // click its list holds exactly that one utterance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        reader.findViewById(R.id.read).performClick();
        assertEquals(List.of(FROM_ANN + "\nMeet me at noon"), spoken(tts));

        reader.findViewById(R.id.call).performClick();
        Intent call = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number keeps its spaces, which the tel URI encodes as %20.
        assertEquals("tel: 555 123 4567", call.getData().toString().replace("%20", " "));
        reader.findViewById(R.id.reply).performClick();
        Intent reply = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reply.getAction());
        assertEquals("sms", reply.getData().getScheme());

        reader.findViewById(R.id.cancel).performClick();
        assertTrue(reader.isFinishing());
        // Cancel finishes the reader with result code 501.
        assertEquals(501, shadowOf(reader).getResultCode());
    }

    @Test
    public void shakingThePhoneStopsTheSpeechButLyingStillDoesNot() throws InterruptedException {
        openReader();
        TextToSpeech tts = Host.ttsReady();
        assertTrue(waitFor(() -> spoken(tts).size() == 1));
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading near gravity alone, as from a phone lying flat, must not stop speech.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[]{0.2f, 0.1f, SensorManager.GRAVITY_EARTH}).build());
        assertFalse(shadowOf(tts).isStopped());
        // This reading has a magnitude of about 28 m/s², near three times gravity; it counts as a
        // shake and stops the engine.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[]{22f, 9f, 15f}).build());
        assertTrue(shadowOf(tts).isStopped());
    }
}
