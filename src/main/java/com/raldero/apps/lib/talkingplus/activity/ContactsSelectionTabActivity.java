/*
 * Hosts the contact picker as three tabs: contact names, call logs and SMS. Each tab runs
 * ContactsSelectionListActivity with a different Constants.TAB_KEY value in its intent. onCreate
 * requests the progress-indicator window feature, inflates the layout, readies the TabHost and
 * then adds the tabs in order.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.util.Constants;

public class ContactsSelectionTabActivity extends TabActivity implements
        android.widget.TabHost.OnTabChangeListener {

    /**
     * Set by setupTabHost and read by setupTab, so it must be assigned before any tab is added.
     */
    private TabHost mTabHost;



    private void setupTabHost() {
        mTabHost = findViewById(android.R.id.tabhost);
        // setup() is required before addTab when the TabHost is found in an inflated layout.
        mTabHost.setup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.contact_selection_tabs);

        setupTabHost();

        setupTab(ContactsSelectionListActivity.class, getResources().getString(R.string.tab_contacts),Constants.TAB_CONTACTS_NAMES);
        setupTab(ContactsSelectionListActivity.class, getResources().getString(R.string.tab_call), Constants.TAB_CONTACTS_CALL_LOGS);
        setupTab(ContactsSelectionListActivity.class, getResources().getString(R.string.tab_sms),Constants.TAB_CONTACTS_SMS);

    }

    /**
     * tag is both the tab's id in newTabSpec and the text shown on its indicator.
     */
    private void setupTab(Class activityKlass, final String tag, String tabExtra) {
        final View tabview = createTabView(mTabHost.getContext(), tag);
        Intent intent = new Intent(this, activityKlass);

        // Each tab gets its own intent, so each ContactsSelectionListActivity instance reads its
        // own tab type.
        intent.putExtra(Constants.TAB_KEY, tabExtra);

        final TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(intent);

        mTabHost.addTab(tabSpec);
    }

    static View createTabView(final Context context, final String text) {
        // Inflated with a null root, so the view is not attached and its root layout parameters
        // are not resolved against a parent here.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg,
                null);
        TextView tv = view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
    }
}
