package com.raldero.apps.lib.talkingplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.speech.tts.TextToSpeech;

import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

/** What the tests do as the phone: settle the main thread, store settings, play the TTS engine. */
public class Host {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Settings settings() {
        return DataStoreHelper.getSettings(app());
    }

    static void store(Settings settings) {
        DataStoreHelper.setSettings(app(), settings);
    }

    /**
     * Quiet hours from a minute before now to a minute after. The app's windows never wrap past
     * midnight, so the two minutes around it are waited out first.
     */
    static void quietHoursNow() throws InterruptedException {
        while (LocalTime.now().isAfter(LocalTime.of(23, 58)) || LocalTime.now().isBefore(LocalTime.of(0, 1))) {
            Thread.sleep(1000);
        }
        Settings settings = settings();
        LocalTime now = LocalTime.now();
        settings.setDoNotDisturbBetween(true);
        settings.setFromTime(now.minusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm")));
        settings.setToTime(now.plusMinutes(1).format(DateTimeFormatter.ofPattern("HH:mm")));
        store(settings);
    }

    static void addAccelerometer() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The engine reports success to the last TextToSpeech created, and gives it back. */
    static TextToSpeech ttsReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Waits up to three seconds for work done on the app's own threads and timers. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Presses the button, found by its text, as a person would. */
    static void press(View root, String text) {
        find(root, text).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the service of this class that the app started, as the system would: one instance gets
     * each start in order. Gives it back.
     */
    static <T extends Service> T runStartedService(Class<T> serviceClass) {
        ServiceController<T> service = null;
        int startId = 0;
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(serviceClass.getName())) {
                service = service == null ? Robolectric.buildService(serviceClass, intent).create() : service.withIntent(intent);
                service.startCommand(0, ++startId);
            }
        }
        shadowOf(app()).clearStartedServices();
        return service == null ? null : service.get();
    }

    /**
     * An SMS-DELIVER PDU as the radio hands it on: an international sender, GSM 7-bit text (plain
     * letters, digits and spaces), sent 2026-12-16 12:34:56 UTC.
     */
    static byte[] smsPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(0x04);
        pdu.write(sender.length());
        pdu.write(0x91);
        String digits = sender.length() % 2 == 0 ? sender : sender + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(0);
        for (int semiOctets : new int[]{0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00}) {
            pdu.write(semiOctets);
        }
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            septets |= c << bits;
            bits += 7;
            for (; bits >= 8; bits -= 8, septets >>>= 8) {
                pdu.write(septets & 0xff);
            }
        }
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    /**
     * Delivers a system broadcast to the receivers the manifest registers for it, as the system
     * does (Robolectric's own delivery holds back receivers that require a sender permission).
     */
    static void broadcast(Intent intent) {
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Class<?> receiverClass = ReflectionHelpers.loadClass(app().getClassLoader(), receiver.activityInfo.name);
            ((BroadcastReceiver) ReflectionHelpers.callConstructor(receiverClass)).onReceive(app(), intent);
        }
        idle();
    }

    static void receiveSms(byte[]... pdus) {
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
    }
}
