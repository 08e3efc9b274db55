/*
 * Shows and saves the SMS settings: a deactivate switch, notify-only and contact-name-only
 * options, and a repeat count. initFragment loads one Settings snapshot, then checkBoxsSetUp and
 * setUpSpinner wire each widget and restore it from that snapshot. Every listener reloads Settings
 * from DataStoreHelper, changes one field and stores it back. The banner ad is loaded at setup and
 * paused, resumed and destroyed with the fragment's lifecycle.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdView;

public class FragmentSMSSetting extends Fragment {


    private int mHour;
    private int mMinute;
    private Settings settings = null;
    AdView adView = null;
    private static final String LOG_TAG = "SMSSettings";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smssetting, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        initFragment();
    }

    /**
     * settings must be loaded before the two setup calls, which restore widgets from it.
     */
    private void initFragment() {
        settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
        LogUtil.debug(LOG_TAG, "\n Settings:" + settings.toString());

        String adUnitId = getResources().getString(R.string.admob_unit_id);
        // Widgets here are looked up through the activity, not the fragment's own view, except the
        // banner: every tab has an ad_view, and the activity would find the first tab's.
        adView = getView().findViewById(R.id.ad_view);
        Util.loadAd(adView,getContext(),adUnitId);

        checkBoxsSetUp();
        setUpSpinner();
        LogUtil.debug(LOG_TAG, "On Main:");
        LogUtil.debug(LOG_TAG, "getCallingPackage " + getActivity().getCallingPackage());
    }

    private void setUpSpinner() {
        Spinner spinner = getActivity().findViewById(R.id.sms_repeat);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.repeat_count_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        // The stored count is the position plus one, so position 0 saves 1 and position 2 saves 3.
        // Reloading Settings first keeps fields that other listeners saved.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSmsRepeatCount(position+1);
                LogUtil.debug(LOG_TAG, "Saving ");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
                LogUtil.debug(LOG_TAG, " selection:" + (position+1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Inverse of the listener: a stored count of 3 selects position 2. The listener is already
        // attached, so this restore also fires it and writes the count back.
        spinner.setSelection(settings.getSmsRepeatCount() -1);
    }

    /**
     * Listeners are attached before setChecked restores the states, so any box the saved state
     * turns on fires its listener and stores the same true value again.
     */
    private void checkBoxsSetUp() {
        CheckBox checkBox = getActivity().findViewById(R.id.sms_switch);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSmsProcessingDeactivate(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox1");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        checkBox = getActivity().findViewById(R.id.notify_only);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSmsDoNotReadLoud(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox2");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        checkBox = getActivity().findViewById(R.id.read_contact_name_only);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setSmsReadContactNameOnly(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox3");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        ((CheckBox) getActivity().findViewById(R.id.sms_switch)).setChecked(settings.isSmsProcessingDeactivate());
        ((CheckBox) getActivity().findViewById(R.id.notify_only)).setChecked(settings.isSmsDoNotReadLoud());
        ((CheckBox) getActivity().findViewById(R.id.read_contact_name_only)).setChecked(settings.isSmsReadContactNameOnly());
    }


    @Override
    public void onPause() {
        // adView is set only in initFragment, so each lifecycle call checks it for null.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the fragment */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Hides the activity's indeterminate progress indicator each time this fragment resumes.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    /** Called before the fragment is destroyed */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
