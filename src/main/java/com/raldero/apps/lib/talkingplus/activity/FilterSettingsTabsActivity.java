package com.raldero.apps.lib.talkingplus.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.raldero.apps.lib.talkingplus.R;

/**
 * Hosts the block lists as two tabs: blocked numbers and blocked words. The tabs call getParent()
 * to show and hide this activity's progress spinner.
 */
public class FilterSettingsTabsActivity extends TabActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as in ContactsSelectionTabActivity.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.contact_selection_tabs);

        TabHost tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup();
        setupTab(tabHost, BlockNumberslistActivity.class, getResources().getString(R.string.tab_blocked_numbers));
        setupTab(tabHost, BlockTextlistActivity.class, getResources().getString(R.string.tab_blocked_words));
    }

    private void setupTab(TabHost tabHost, Class activityKlass, String tag) {
        tabHost.addTab(tabHost.newTabSpec(tag)
                .setIndicator(ContactsSelectionTabActivity.createTabView(tabHost.getContext(), tag))
                .setContent(new Intent(this, activityKlass)));
    }
}
