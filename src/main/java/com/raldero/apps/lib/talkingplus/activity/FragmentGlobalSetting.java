/*
 * Shows and saves the app-wide speech settings: a deactivate switch, a do-not-disturb window with
 * from and to times, speech rate, pitch and language, plus sample-read buttons and a link to the
 * filter screen. initFragment loads one Settings snapshot, wires each widget and then restores it
 * from that snapshot. Every listener reloads Settings from DataStoreHelper, changes one field and
 * stores it back. A TextToSpeech engine created in initFragment reports through onInit, which
 * appends the engine's locales after the fixed spinner entries and selects the saved one.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.ToastUtil;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own TextToSpeech init listener, so the engine built in initFragment calls back into
 * onInit here.
 */
public class FragmentGlobalSetting extends Fragment implements TextToSpeech.OnInitListener {


    /**
     * Snapshot loaded in initFragment, used to restore widgets and read by readSampleMessage; each
     * listener replaces it with a fresh load when it saves.
     */
    private Settings settings = null;
    private TextToSpeech mTts = null;
    /**
     * Keys run from 0 upward in the engine's locale iteration order; setUpDropDown recreates the
     * map and setupTTS fills it.
     */
    private HashMap<Integer, Locale> ttsSupportedLanguageLocaleList = new HashMap<>();
    /**
     * Static, so every instance of this fragment shares it; setUpDropDown replaces it with an
     * empty list on each view setup, and onInit appends the engine's locales.
     */
    private static ArrayList<Locale> ttsAvailableLanguages = new ArrayList<Locale>();
    ArrayAdapter languageAdapter = null;
    Spinner languageSpinner = null;
    List<String> languageList = null;
    /**
     * Each speed_id spinner position indexes this array, so position 2 gives 1.0f and the spinner
     * can offer at most five entries.
     */
    float[] speedArray = { 0.6f, .8f, 1.0f, 1.2f, 1.4f};
    /**
     * Indexed by pitch_id spinner position the same way: position 0 gives 0.4f, position 4 gives
     * 1.6f.
     */
    float[] pitchArray = { 0.4f, 0.7f, 1.0f, 1.3f, 1.6f};
    /**
     * Last picked hour and minute, shared by both time listeners; each listener sets them just
     * before its display method reads them.
     */
    private int mHour;
    private int mMinute;
    private AudioManager mAudioManager;
    private AdView adView;
    private static final String LOG_TAG = "Home";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_global_setting, container, false);
    }


    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        initFragment();
    }

    /**
     * The engine that initFragment made is released with the view. The next view makes a new one.
     */
    @Override
    public void onDestroyView() {
        if (mTts != null)
            mTts.shutdown();
        super.onDestroyView();
    }


    /**
     * Order matters: settings must be loaded before any step that restores a widget from it, and
     * setUpDropDown must run before setupTTS, which appends to languageList and uses
     * languageSpinner and languageAdapter.
     */
    private void initFragment() {
        settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
        LogUtil.debug(LOG_TAG, "\n Settings:" + settings.toString());
        // Engine start-up is asynchronous; the engine calls onInit on this fragment with a status
        // once it has finished.
        mTts = new TextToSpeech(getActivity().getApplicationContext(), this);
        String adUnitId = getResources().getString(R.string.admob_unit_id);
        adView = getView().findViewById(R.id.ad_view);
        Util.loadAd(adView,getActivity(),adUnitId);

        checkBoxsSetUp();
        textBoxsSetUp();
        updateTimeDisplay();
        setUpDropDown();
        setUpButtonListeners();
        setUpLaunchCallTextFilterListeners();
        setUpSpinners();
        setUpAudioControls();
        // Does work only if ttsAvailableLanguages already holds locales; setUpDropDown has just
        // emptied that list, so the engine's locales are added when onInit runs.
        setupTTS();

        LogUtil.debug(LOG_TAG, "On Main:");
        LogUtil.debug(LOG_TAG, "getCallingPackage " + getActivity().getCallingPackage());
    }

    private void setUpAudioControls() {
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys on this screen then adjust the music stream, the same stream
        // readSampleMessage plays its sample on.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void setUpButtonListeners() {
        Button sampleReadSpeedButton = getView().findViewById(R.id.sample_read_speed);
        Button sampleReadPitchButton = getView().findViewById(R.id.sample_read_pitch);

        // Both buttons play the same sample, using the rate and pitch last stored in settings.
        sampleReadSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debug(LOG_TAG, "Current Ringer="+Util.getRingerVolume(getActivity().getApplicationContext()));
                readSampleMessage();
            }
        });
        sampleReadPitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readSampleMessage();
            }
        });
    }

    private void setUpLaunchCallTextFilterListeners() {
        ImageView callContactButton = getView().findViewById(R.id.contacts_filter_bt);
        callContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), FilterSettingsTabsActivity.class );
                startActivity(in);
            }
        });
    }

    private void setUpSpinners() {
        Spinner spinner = getView().findViewById(R.id.speed_id);
        // The listener is set before setSelection, so restoring the stored rate also fires it and
        // writes the same value back. Reloading Settings first keeps fields that other listeners
        // saved after initFragment.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSpeechRate(speedArray[position]);
                LogUtil.debug(LOG_TAG, "Saving ");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
                LogUtil.debug(LOG_TAG, " selection:" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Turns the stored rate back into a position; a stored 1.2f selects position 3.
        spinner.setSelection(Util.getArrayIndex(speedArray, settings.getSpeechRate()));

        spinner = getView().findViewById(R.id.pitch_id);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSpeechPitch(pitchArray[position]);
                LogUtil.debug(LOG_TAG, "Saving ");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
                LogUtil.debug(LOG_TAG, " selection:" + position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Same restore for pitch: a stored 1.3f selects position 3.
        spinner.setSelection(Util.getArrayIndex(pitchArray, settings.getSpeechPitch()));
    }

    /**
     * Resets all language state so a recreated view starts from only the fixed entries in
     * languages_array. languageList is copied into an ArrayList because setupTTS appends to it,
     * and a bare Arrays.asList list has a fixed size.
     */
    private void setUpDropDown() {
        ttsSupportedLanguageLocaleList = new HashMap<Integer, Locale>();
        ttsAvailableLanguages = new ArrayList<Locale>();
        languageAdapter = null;
        languageSpinner = null;
        languageList = null;
        languageSpinner = getView().findViewById(R.id.language);
        languageList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.languages_array)));
        languageAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, languageList);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        LogUtil.debug(LOG_TAG, "languageSpinner3:"+languageSpinner.getSelectedItemPosition());
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Looks up the locale in the map that setupTTS fills with keys 0, 1, 2… in engine
                // order, after taking off the fixed entries that come first in the spinner. A fixed
                // entry has no locale and saves nothing.
                Locale locale = ttsSupportedLanguageLocaleList.get(position - (languageList.size() - ttsSupportedLanguageLocaleList.size()));
                if (locale == null)
                    return;
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                // Saved as ISO3 language and country joined by an underscore; Locale.US gives
                // eng_USA.
                settings.setLanguage(locale.getISO3Language()+"_"+locale.getISO3Country());
                LogUtil.debug(LOG_TAG, "Saving Language");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
                LogUtil.debug(LOG_TAG, "spinner3 selection:" + position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {

            }
        });
    }

    /**
     * Shows the stored times as saved, in the HH:mm form that setFromTimeDisplay and
     * setToTimeDisplay write.
     */
    private void updateTimeDisplay() {
        TextView callTimeDisplay = getView().findViewById(R.id.from_time);
        callTimeDisplay.setText( settings.getFromTime());

        callTimeDisplay = getView().findViewById(R.id.to_time);
        callTimeDisplay.setText( settings.getToTime());
    }


    /**
     * Both listeners write the shared mHour and mMinute and differ only in which display-and-save
     * method they call.
     */
    TimePickerDialog.OnTimeSetListener mFromTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    setFromTimeDisplay();
                }
            };
    TimePickerDialog.OnTimeSetListener mToTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    setToTimeDisplay();
                }
            };

    /**
     * Updates the label and then saves; Settings is reloaded first so this write keeps changes
     * that other listeners stored. A pick of 9:05 shows and saves 09:05.
     */
    private void setFromTimeDisplay() {
        TextView callTimeDisplay = getView().findViewById(R.id.from_time);

        callTimeDisplay.setText(
                new StringBuilder()
                        .append(pad(mHour)).append(":")
                        .append(pad(mMinute)));

        settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
        settings.setFromTime(pad(mHour)+":"+pad(mMinute));
        LogUtil.debug(LOG_TAG, "Saving From Time");
        DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
    }


    /**
     * Mirror of setFromTimeDisplay for the to_time label and the to time.
     */
    private void setToTimeDisplay() {
        TextView callTimeDisplay = getView().findViewById(R.id.to_time);

        callTimeDisplay.setText(
                new StringBuilder()
                        .append(pad(mHour)).append(":")
                        .append(pad(mMinute)));

        settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
        settings.setToTime(pad(mHour)+":"+pad(mMinute));
        LogUtil.debug(LOG_TAG, "Saving To Time");
        DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
    }



    /**
     * Zero-pads to two digits for hours and minutes: 7 gives 07, and 12 stays 12.
     */
    private static String pad(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    private void textBoxsSetUp() {
        TextView callTimeDisplay = getView().findViewById(R.id.from_time);
        callTimeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both time labels open the same dialog type with the same tag. Only the listener
                // passed in, or after a rotation the target's request code, decides which field is
                // updated.
                SelectTimeFragment newFragment = new SelectTimeFragment(mFromTimeSetListener);
                newFragment.setTargetFragment(FragmentGlobalSetting.this, R.id.from_time);
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        callTimeDisplay = getView().findViewById(R.id.to_time);
        callTimeDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTimeFragment newFragment = new SelectTimeFragment(mToTimeSetListener);
                newFragment.setTargetFragment(FragmentGlobalSetting.this, R.id.to_time);
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
    }

    /**
     * Listeners are attached before setChecked restores the saved states. A stored true therefore
     * fires its listener and writes the same value back, while a stored false leaves an unchecked
     * box unchanged and fires nothing.
     */
    private void checkBoxsSetUp() {

        CheckBox checkBox = getView().findViewById(R.id.check_switch);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setGlobalProcessingDeactivate(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox1");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });


        checkBox = getView().findViewById(R.id.do_not_disturb_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setDoNotDisturbBetween(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox4");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        ((CheckBox) getView().findViewById(R.id.check_switch)).setChecked(settings.isGlobalProcessingDeactivate());
        ((CheckBox) getView().findViewById(R.id.do_not_disturb_checkbox)).setChecked(settings.isDoNotDisturbBetween());
    }

    /**
     * The audio-state lines only log; the sample plays whatever the headset or volume state.
     */
    private void readSampleMessage() {
        LogUtil.debug(LOG_TAG, "speek sample text");
        LogUtil.debug(LOG_TAG, "isWiredHeadsetOn:"+mAudioManager.isWiredHeadsetOn());
        LogUtil.debug(LOG_TAG, "isBluetoothA2dpOn:"+mAudioManager.isBluetoothA2dpOn());
        LogUtil.debug(LOG_TAG, "STREAM_RING volume:"+mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
        LogUtil.debug(LOG_TAG, "STREAM_MUSIC volume:"+mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));


        // A sample that is already playing is left to finish, so a second click does nothing.
        if (mTts.isSpeaking())
            return;

        Locale locale = Util.getStoredLocale(settings.getLanguage());
        LogUtil.debug(LOG_TAG, "Language:"+settings.getLanguage());

        // Tries the saved language first; if the engine lacks its data or support, a toast tells
        // the user and the sample falls back to US English. setLanguage is then called again with
        // whichever locale was chosen.
        int result = mTts.setLanguage(locale);
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            LogUtil.error(LOG_TAG, "TTS language is not available.");
            ToastUtil.show(getActivity().getApplicationContext(), getResources().getString(R.string.lang_not_available_using_en));
            locale = Locale.US;
        }
        mTts.setLanguage(locale);
        mTts.setSpeechRate(settings.getSpeechRate());
        mTts.setPitch(settings.getSpeechPitch());

        Bundle params = new Bundle();
        // Matches the stream set in setUpAudioControls, so the volume keys control this sample.
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);

        params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId");

        String txtText = getResources().getString(R.string.read_sample_text);
        // QUEUE_FLUSH drops anything still queued on this engine before speaking.
        mTts.speak(txtText, TextToSpeech.QUEUE_FLUSH, params, null);
    }



    @Override
    public void onInit(int status) {
        // The engine calls this when start-up ends; only a SUCCESS status loads its locales.
        setupTTS(status);
    }

    private void setupTTS(int status) {
        LogUtil.debug(LOG_TAG, "**** OnInit TTS called");
        if (status == TextToSpeech.SUCCESS) {
            LogUtil.debug(LOG_TAG, "**** OnInit TTS success");
            // getAvailableLanguages returns a Set, so the spinner order follows that set's
            // iteration order.
            ttsAvailableLanguages.addAll(mTts.getAvailableLanguages());
            setupTTS();
        }
    }

    /**
     * Numbers the locales from 0 in list order and appends each display name, with the country in
     * brackets when there is one, after the fixed entries. Key k therefore sits at position k plus
     * the fixed count: with two fixed entries, key 0 is position 2, shown as e.g. French(Canada)
     * or French.
     */
    private void setupTTS() {
        LogUtil.debug(LOG_TAG, "**** setupTTS called");
        if (ttsAvailableLanguages.size() > 0) {
            LogUtil.debug(LOG_TAG, "**** setupTTS ttsAvailableLanguages");
            int i = 0;
            for (Locale locale : ttsAvailableLanguages) {
                try {
                    ttsSupportedLanguageLocaleList.put(i++, locale);
                    languageList.add(locale.getDisplayLanguage() + (locale.getDisplayCountry().isEmpty() ? "" : "(" + locale.getDisplayCountry() + ")"));
                } catch (Exception e) {
                    LogUtil.debug(LOG_TAG, e.getMessage());
                }
            }
            // The selection is computed from the just-filled key map before the adapter is told
            // about the appended names.
            languageSpinner.setSelection(getLanguageSelectionIndex());
            languageAdapter.notifyDataSetChanged();


            if (ttsSupportedLanguageLocaleList.isEmpty()) {
                ToastUtil.show(getActivity().getApplicationContext(), getResources().getString(R.string.lang_not_available));
                Util.promptTTSInstall(getActivity().getApplicationContext(), getActivity());
            }
        }
    }

    /**
     * Maps the saved ISO3 language string to its spinner position: its key in
     * ttsSupportedLanguageLocaleList after the fixed entries, or -1 if it is not there.
     */
    private int getLanguageSelectionIndex() {
        int key = Util.findLocaleIndex(ttsSupportedLanguageLocaleList,settings.getLanguage());
        return key < 0 ? key : key + languageList.size() - ttsSupportedLanguageLocaleList.size();
    }

}
