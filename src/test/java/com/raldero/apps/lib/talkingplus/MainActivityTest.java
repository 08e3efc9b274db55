/*
 * Drives the main settings screen end to end under Robolectric. Each test launches it from the
 * launcher intent, works its licence dialog, permission prompts, tabs, switches, spinners and time
 * pickers, then checks the Settings read back through Host. The helpers share the current
 * controller and activity, and every action is followed by idle() before the next assertion reads
 * its effect. Stored settings carry across launches within one test, which several tests use to
 * check that a new screen shows what an earlier one saved.
 */
package com.raldero.apps.lib.talkingplus;

import static com.raldero.apps.lib.talkingplus.Host.app;
import static com.raldero.apps.lib.talkingplus.Host.idle;
import static com.raldero.apps.lib.talkingplus.Host.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.raldero.apps.lib.talkingplus.activity.FilterSettingsTabsActivity;
import com.raldero.apps.lib.talkingplus.activity.MainActivity;
import com.raldero.apps.lib.talkingplus.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by launch and replaced by the recreate in pickTime, so find and click always look at the
     * latest activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Each call builds a fresh activity and overwrites both fields; earlier controllers are simply
     * left behind.
     */
    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Assumes the latest alert dialog is the licence, which holds only while no licence acceptance
     * is stored yet.
     */
    private MainActivity accepted(Intent intent) {
        launch(intent);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Unchecked cast to whatever type the caller assigns, so a wrong view type fails at the
     * assignment, not here.
     */
    private <T> T find(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) find(spinnerId)).setSelection(position);
        idle();
    }

    private void showTab(int position) {
        ((TabLayout) find(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /**
     * With rotateFirst the activity is recreated while the picker is open. The picker is then
     * looked up on the new activity, so the chosen time must still reach the recreated screen.
     */
    private void pickTime(int labelId, int hour, int minute, boolean rotateFirst) {
        click(labelId);
        if (rotateFirst) {
            activity = controller.recreate().get();
            idle();
        }
        // The time picker is kept under the fragment tag "DatePicker", and its dialog is read from
        // that fragment.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DatePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void launcherStartsTheThreeSettingsTabs() {
        TabLayout tabs = launch(launcher()).findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Global", tabs.getTabAt(0).getText());
        assertEquals("SMS", tabs.getTabAt(1).getText());
        assertEquals("Call", tabs.getTabAt(2).getText());
    }

    @Test
    public void licenceShowsUntilAcceptedAndRefusingClosesTheScreen() {
        launch(launcher());
        // First launch with nothing stored, so the licence dialog shows the licence text.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals(app().getString(R.string.eula_text), shadowOf(refused).getMessage());
        click(refused, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(settings().isEul());

        launch(launcher());
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(refused, eula);
        click(eula, DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings().isEul());

        launch(launcher());
        // Once the licence is accepted, a launch shows no new alert dialog, so the latest one is
        // still the one clicked before.
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deniedPermissionsAskAgainOnYesAndCloseOnNo() {
        accepted(launcher());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 7001 is the request code the activity asks with, and it is also the code the results
        // below are sent back under.
        assertEquals(7001, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG)));

        // One result per requested permission, all of them denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(7001, request.requestedPermissions, denied);
        // The positive button on the dialog that follows repeats the same permissions as a new
        // request.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(Arrays.asList(request.requestedPermissions), Arrays.asList(again.requestedPermissions));

        activity.onRequestPermissionsResult(7001, again.requestedPermissions, denied);
        // A second denial answered with the negative button finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callSettingExtraOpensTheCallTab() {
        // Index 2 is the Call tab; the tab bar and the pager must agree on it.
        accepted(launcher().putExtra("DISPLAY_CALL_SETTING_TAB", true));
        assertEquals(2, ((TabLayout) find(R.id.tabs)).getSelectedTabPosition());
        assertEquals(2, ((ViewPager) find(R.id.container)).getCurrentItem());
    }

    @Test
    public void globalTabStoresSwitchesQuietHoursRateAndPitchAndOpensTheBlockLists() {
        accepted(launcher());
        click(R.id.check_switch);
        click(R.id.do_not_disturb_checkbox);
        // Quiet hours run from 21:05 to 07:30. The second pick recreates the activity first, so
        // the end time must survive recreation.
        pickTime(R.id.from_time, 21, 5, false);
        pickTime(R.id.to_time, 7, 30, true);
        // Rate and pitch each offer five choices.
        assertEquals(5, ((Spinner) find(R.id.speed_id)).getCount());
        assertEquals(5, ((Spinner) find(R.id.pitch_id)).getCount());
        select(R.id.speed_id, 4);
        select(R.id.pitch_id, 0);

        Settings stored = settings();
        assertTrue(stored.isGlobalProcessingDeactivate());
        assertTrue(stored.isDoNotDisturbBetween());
        assertEquals("21:05", stored.getFromTime());
        assertEquals("07:30", stored.getToTime());
        assertEquals("21:05", ((TextView) find(R.id.from_time)).getText().toString());
        // Worked values from this screen: speed position 4 stores 1.4, and pitch position 0 stores
        // 0.4.
        assertEquals(1.4f, stored.getSpeechRate(), 0);
        assertEquals(0.4f, stored.getSpeechPitch(), 0);

        click(R.id.contacts_filter_bt);
        // The block-lists button starts the filter tabs activity.
        assertEquals(FilterSettingsTabsActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageListComesFromTheEngineAndTheSampleSpeaksTheStoredVoice() {
        // The engine reports exactly these two locales, in this order, from before the screen is
        // launched.
        HostShadows.TtsEngine.speaks(Locale.US, Locale.FRANCE);
        accepted(launcher());
        // The language list is read only after the engine is ready and the looper idles once more.
        TextToSpeech tts = Host.ttsReady();
        idle();
        Spinner language = find(R.id.language);
        // Entries are the locales' display names in the engine's order, and the first one is
        // selected by default.
        assertEquals(Arrays.asList("English(United States)", "French(France)"),
                Arrays.asList(language.getItemAtPosition(0), language.getItemAtPosition(1)));
        assertEquals(0, language.getSelectedItemPosition());

        select(R.id.language, 1);
        select(R.id.speed_id, 3);
        // The language is stored as ISO3 language and country joined by an underscore, so
        // Locale.FRANCE becomes "fra_FRA".
        assertEquals("fra_FRA", settings().getLanguage());
        click(R.id.sample_read_speed);

        assertEquals(app().getString(R.string.read_sample_text), shadowOf(tts).getLastSpokenText());
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The framework keeps the rate multiplied by 100, so 120 means speed position 3 stored
        // 1.2.
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        // No toast is shown on this path.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void smsTabStoresItsSwitchesAndRepeatCount() {
        accepted(launcher());
        showTab(1);
        click(R.id.sms_switch);
        click(R.id.notify_only);
        click(R.id.read_contact_name_only);
        assertEquals(5, ((Spinner) find(R.id.sms_repeat)).getCount());
        select(R.id.sms_repeat, 2);

        Settings stored = settings();
        assertTrue(stored.isSmsProcessingDeactivate());
        assertTrue(stored.isSmsDoNotReadLoud());
        assertTrue(stored.isSmsReadContactNameOnly());
        // The stored repeat count is the position plus one: position 2 stores 3.
        assertEquals(3, stored.getSmsRepeatCount());
    }

    @Test
    public void callTabStoresItsSwitchesAndRepeatCount() {
        accepted(launcher());
        showTab(2);
        // With nothing stored, the caller-ID repeat starts at position 4.
        assertEquals(4, ((Spinner) find(R.id.caller_id_repeat)).getSelectedItemPosition());
        click(R.id.caller_id_switch);
        click(R.id.caller_id_read_only_known_contacts);
        click(R.id.i_like_ads);
        select(R.id.caller_id_repeat, 1);

        Settings stored = settings();
        assertTrue(stored.isCallerIDProcessingDeactivate());
        assertTrue(stored.isCallerIDReadOnlyKnownContacts());
        // The ads box starts checked, so one click stores false.
        assertFalse(stored.isILikeAds());
        // Position 1 stores a repeat count of 2.
        assertEquals(2, stored.getCallerIDRepeatCount());
    }

    @Test
    public void storedValuesShowWhenTheScreenOpensAgain() {
        // Settings are written with the licence already accepted, so the screen opens past the
        // licence straight to the stored values.
        Settings stored = settings();
        stored.setEul(true);
        stored.setDoNotDisturbBetween(true);
        stored.setToTime("06:45");
        stored.setSpeechPitch(1.3f);
        stored.setSmsDoNotReadLoud(true);
        stored.setSmsRepeatCount(4);
        stored.setCallerIDReadOnlyKnownContacts(true);
        stored.setILikeAds(false);
        Host.store(stored);

        launch(launcher());
        // After the last tab is shown, all three tab views exist, so views from every tab can be
        // found.
        showTab(2);
        assertTrue(((CheckBox) find(R.id.do_not_disturb_checkbox)).isChecked());
        // The global switch was not set here, so it shows unchecked.
        assertFalse(((CheckBox) find(R.id.check_switch)).isChecked());
        assertEquals("06:45", ((TextView) find(R.id.to_time)).getText().toString());
        // A pitch of 1.3 maps back to position 3, and an SMS repeat count of 4 maps back to
        // position 3.
        assertEquals(3, ((Spinner) find(R.id.pitch_id)).getSelectedItemPosition());
        assertTrue(((CheckBox) find(R.id.notify_only)).isChecked());
        assertEquals(3, ((Spinner) find(R.id.sms_repeat)).getSelectedItemPosition());
        assertTrue(((CheckBox) find(R.id.caller_id_read_only_known_contacts)).isChecked());
        assertFalse(((CheckBox) find(R.id.i_like_ads)).isChecked());
    }

    @Test
    public void eachTabLoadsItsOwnAdBanner() {
        accepted(launcher());
        showTab(2);
        // After tab 2 is shown, all three tab fragments exist.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            AdView banner = tab.getView().findViewById(R.id.ad_view);
            assertEquals(app().getString(R.string.admob_unit_id), banner.getAdUnitId());
            // Every tab holds its own banner with the app's unit id, and each banner is already
            // loading.
            assertTrue(tab.toString(), banner.isLoading());
        }
    }

    @Test
    public void aChangeOnOneTabKeepsWhatOtherTabsAndTheLicenceStored() {
        accepted(launcher());
        showTab(1);
        select(R.id.sms_repeat, 2);
        showTab(0);
        click(R.id.check_switch);

        // This is the licence dialog from the first launch. With the licence stored, the next
        // launch shows no new one.
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        launch(launcher());
        assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
        showTab(1);
        // Both the SMS repeat set on tab 1 and the global switch set on tab 0 survive, so saving
        // one tab does not overwrite what another tab stored.
        assertEquals(2, ((Spinner) find(R.id.sms_repeat)).getSelectedItemPosition());
        assertTrue(((CheckBox) find(R.id.check_switch)).isChecked());
    }
}
