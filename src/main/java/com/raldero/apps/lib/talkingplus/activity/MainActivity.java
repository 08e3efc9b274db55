package com.raldero.apps.lib.talkingplus.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the three settings tabs (global, SMS, call) in a ViewPager linked to a TabLayout.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Linking both ways keeps swipes and tab taps in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // getExtras() is null when started without extras, so it is checked before reading the
        // flag.
        if ((getIntent().getExtras()!= null ) && (getIntent().getExtras().getBoolean(Constants.DISPLAY_CALL_SETTING_TAB))){
            // Index 2 is FragmentCallSetting in getItem. Keep the two in step if tabs are
            // reordered.
            tabLayout.getTabAt(Constants.CALL_SETTING_TAB_INDEX).select();
        }

        // The EULA is shown before the runtime permissions are requested.
        setUpEula();
        setUpPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setUpEula() {
        new Eula(this).show();
    }

    private void setUpPermissions() {
        List<String> permissionList = new ArrayList<String>();
        permissionList.add(android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissionList.add(android.Manifest.permission.READ_CONTACTS);

        // Meta-data flags for this build decide whether the SMS and call permissions are requested
        // at all.
        boolean smsFeature = (boolean) Util.getActivityMetaData("feature_sms", getApplicationContext());
        if (smsFeature) {
            permissionList.add(android.Manifest.permission.READ_SMS);
            permissionList.add(android.Manifest.permission.RECEIVE_SMS);
        }
        boolean callFeature = (boolean) Util.getActivityMetaData("feature_call", getApplicationContext());
        if (callFeature) {
            permissionList.add(android.Manifest.permission.CALL_PHONE);
            permissionList.add(android.Manifest.permission.READ_PHONE_STATE);
            // Since Android 9 the ringing broadcast carries the caller's number only with this.
            permissionList.add(android.Manifest.permission.READ_CALL_LOG);
        }

        // Request code 7001 identifies this batch. Any result handling has to compare against the
        // same value.
        Util.checkAndRequestPermission(permissionList, Constants.PERMISSIONS_MULTIPLE_REQUEST, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Util.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment= new FragmentGlobalSetting();
                    break;
                case 1:
                    fragment= new FragmentSMSSetting();
                    break;
                case 2:
                    fragment= new FragmentCallSetting();
                    break;
                // Positions outside 0–2 fall back to the global tab. With getCount at 3 the pager
                // never asks for them.
                default:
                    fragment= new FragmentGlobalSetting();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and the number of tabs in the layout.
            return 3;
        }
    }

}
