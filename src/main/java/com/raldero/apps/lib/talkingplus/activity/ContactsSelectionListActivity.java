/*
 * Fills one tab of the contact picker. It reads the tab type from the launching intent's
 * Constants.TAB_KEY extra, loads the matching phone contacts through DataStoreHelper and shows
 * them with a selection adapter. When the list is ready it hides the progress indicator on the
 * hosting tab activity.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.adapter.ContactsSelectionAdapter;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.util.Constants;

import java.util.List;

public class ContactsSelectionListActivity extends AppCompatActivity {
    private ContactsSelectionAdapter contactsSelectionArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list);
        DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());
        // getExtras() is dereferenced without a check, so the launching intent must carry extras;
        // ContactsSelectionTabActivity.setupTab puts TAB_KEY into each tab's intent.
        Bundle extras = getIntent().getExtras();
        String tabType = extras.getString(Constants.TAB_KEY);
        // The tab type decides which contacts are returned; the raw List is passed unchanged to
        // the adapter.
        List list = dataStoreHelper.getPhoneContacts(tabType, getApplicationContext());
        contactsSelectionArrayAdapter = new ContactsSelectionAdapter(this, R.layout.array_element_contacts_selection, list);
        ListView listView = findViewById(R.id.contacts_list);
        listView.setAdapter(contactsSelectionArrayAdapter);
        // This hides the indicator on the parent. ContactsSelectionTabActivity requests that
        // feature, and this activity must run embedded in it for getParent() to be non-null.
        getParent().setProgressBarIndeterminateVisibility(false);
    }

}
