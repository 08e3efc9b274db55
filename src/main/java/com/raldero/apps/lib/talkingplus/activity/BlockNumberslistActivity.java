/*
 * Shows the saved blocked numbers in a list and lets the user add one typed into a text field, or
 * open a tabbed screen to pick contacts. onCreate loads the banner ad, reads the saved numbers
 * once through DataStoreHelper and hands them to the list adapter. addContacts then stores each
 * new number and appends it to that same adapter, so the list updates without being read again.
 * The ad is paused, resumed and destroyed in step with the activity, and the progress indicator
 * shown on the parent before opening the tabs is hidden again in onResume.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.adapter.ContactsFilterAdapter;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Contact;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class BlockNumberslistActivity extends AppCompatActivity {

    /**
     * Created in onCreate and appended to by addContacts, so addContacts relies on onCreate having
     * run first.
     */
    private ContactsFilterAdapter contactNumbersArrayAdapter;
    AdView adView = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_numbers_list_screen);

        String unitId = getResources().getString(R.string.admob_unit_id);
        adView = findViewById(R.id.ad_view);
        Util.loadAd(adView, this,unitId );
        DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());

        // Read once per creation; numbers added later reach the screen only through the adapter,
        // not by reloading this list.
        final List<Contact> list = dataStoreHelper.getSavedContacts();
        contactNumbersArrayAdapter = new ContactsFilterAdapter(this, R.layout.array_element, list);
        ListView listView = findViewById(R.id.block_numbers_list);

        listView.setAdapter(contactNumbersArrayAdapter);

        // Item clicks are routed to listItemClickListener, which takes no action for any row.
        listView.setOnItemClickListener(listItemClickListener);

    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {


        }
    };

    /**
     * Input that is empty or only whitespace is ignored. Otherwise the number is stored as
     * insertBlockNumber normalises it, and the list shows that stored form, which its remove icon
     * deletes.
     */
    public void addContacts (View view)
    {

        TextView textView = findViewById(R.id.editText1);
        String textInput = textView.getText().toString();
        if (textInput.trim().length() != 0) {
            DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());
            Contact record = new Contact();
            record.setNumber(textInput);
            dataStoreHelper.insertBlockNumber(record);
            // The same Contact gives the raw text to insertBlockNumber and then carries the
            // Util.removeSpecialChars form to the adapter, so the insert must come before this
            // line.
            record.setNumber(Util.removeSpecialChars(textInput));
            // The field is cleared only after a non-blank entry has been stored.
            textView.setText("");
            contactNumbersArrayAdapter.add(record);

        }

    }

    public void launchContactTypesTabs (View view)
    {
        // getParent() is dereferenced, so this assumes the activity is embedded in a parent
        // activity; the indicator shown here is hidden in onResume once this screen is back in
        // front.
        getParent().setProgressBarIndeterminateVisibility(true);
        Intent contactTypesTabsIntent = new Intent(BlockNumberslistActivity.this,
                ContactsSelectionTabActivity.class);
        this.startActivity(contactTypesTabsIntent);

    }



    @Override
    public void onPause()
    {
        // The ad is paused before super.onPause, and in onResume it is resumed after
        // super.onResume.
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        getParent().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // finish() is called even though the activity is already being destroyed.
        finish();
        super.onDestroy();
    }


}
