/*
 * A settings page that inflates fragment_call_setting and, once its view exists, runs
 * initFragment. initFragment loads the ad, reads the stored Settings, wires three check boxes and
 * a repeat-count spinner, and then sets each control from the stored values. Listeners are
 * attached before the values are set, so restoring a control can fire its listener and save a
 * value that is already stored.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.content.Intent;
import android.net.Uri;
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

/**
 * Call settings page. Every control reads the stored settings again, writes its change into them
 * and saves the whole object, so what other tabs stored meanwhile is kept.
 */
public class FragmentCallSetting extends Fragment {

        private static final String LOG_TAG = "CallerIDSettingsActivity";
        /**
         * Holds the most recent copy read from storage. It is first filled in initFragment and
         * replaced by each listener before that listener's change.
         */
        private Settings settings = null;

    AdView adView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are looked up here rather than in onCreateView, because getView() is only non-null
        // once onCreateView has returned.
        initFragment();
    }

    private void initFragment() {

        String unitId = getResources().getString(R.string.admob_unit_id);
        // Most views are looked up through the hosting activity, so these controls must be in the
        // activity's view hierarchy. checkBox3 and ad_view, which every tab has, are looked up in
        // this fragment's own view instead.
        adView = getView().findViewById(R.id.ad_view);
        Util.loadAd(adView, getContext(),unitId );
        // Loaded here to show the stored values. Each listener reads them again before its change,
        // so a save never reverts what another tab stored since.
        settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
        LogUtil.debug(LOG_TAG, "\n Settings:" + settings.toString());
        checkBoxsSetUp();
        setUpSpinner();

        LogUtil.debug(LOG_TAG, "On Main:");
        LogUtil.debug(LOG_TAG, "getCallingPackage " + getActivity().getCallingPackage());

    }

    private void checkBoxsSetUp() {
        CheckBox checkBox1 = getActivity().findViewById(R.id.caller_id_switch);
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // setCallerIDProcessingDeactivate gets the box state directly, so checked means
                // deactivated.
                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setCallerIDProcessingDeactivate(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox1");
                DataStoreHelper.setSettings( getActivity().getApplicationContext(), settings);
            }
        });
        CheckBox checkBox2 = getActivity().findViewById(R.id.caller_id_read_only_known_contacts);
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setCallerIDReadOnlyKnownContacts(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox2");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        CheckBox checkBox3 = getView().findViewById(R.id.i_like_ads);
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                settings.setILikeAds(isChecked);
                LogUtil.debug(LOG_TAG, "Saving checkBox3");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
            }
        });

        // setChecked calls the listener only when the state actually changes, so restoring a true
        // value re-saves it while restoring false does not.
        checkBox1.setChecked(settings.isCallerIDProcessingDeactivate());
        checkBox2.setChecked(settings.isCallerIDReadOnlyKnownContacts());
        checkBox3.setChecked(settings.isILikeAds());
    }

    private void setUpSpinner() {
        // Like the first two check boxes, the spinner is found through the activity, not this
        // fragment's view.
        Spinner spinner = getActivity().findViewById(R.id.caller_id_repeat);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.repeat_count_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The listener is attached before the initial setSelection, so the first selection
        // reported after layout saves the restored count back.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {

                settings = DataStoreHelper.getSettings(getActivity().getApplicationContext());
                // Position 0 stores a count of 1 and position 2 stores 3, the inverse of the
                // setSelection mapping below.
                settings.setCallerIDRepeatCount(pos + 1);
                LogUtil.debug(LOG_TAG, "Saving ");
                DataStoreHelper.setSettings(getActivity().getApplicationContext(), settings);
                int selected = 1;
                LogUtil.debug(LOG_TAG, " selection" + ":" + selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Spinner positions are zero-based, repeat counts start at 1
        spinner.setSelection(settings.getCallerIDRepeatCount() - 1);
    }

    public void launchGetApp (View view)
    {
        // ACTION_VIEW with a market: URI asks the system for an app that handles store links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.raldero.android.talkingplus"));
        startActivity(intent);

    }



}
