/*
 * Shows the saved blocked text tags in a list and lets the user add one typed into a text field.
 * onCreate loads the banner ad, reads the saved tags once through DataStoreHelper and hands them
 * to the list adapter. addTags then stores each new tag and appends it to that same adapter, so
 * the list updates without being read again. The ad is paused, resumed and destroyed in step with
 * the activity.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.adapter.TagsAdapter;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Contact;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class BlockTextlistActivity extends AppCompatActivity {

    /**
     * Set in onCreate and appended to by addTags, so addTags relies on onCreate having run first.
     */
    private TagsAdapter tagsArrayAdapter;
    AdView adView = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_text_list_screen);

        String unitId = getResources().getString(R.string.admob_unit_id);
        adView = findViewById(R.id.ad_view);
        Util.loadAd(adView, this,unitId );
        DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());
        // Tags come back as Contact records, the same type addTags builds for new entries.
        List<Contact> tagList = dataStoreHelper.getSavedTags();
        tagsArrayAdapter = new TagsAdapter(this, R.layout.array_element, tagList);
        ListView listView = findViewById(R.id.block_text_list);

        listView.setAdapter(tagsArrayAdapter);

        // Item clicks are routed to listItemClickListener, which takes no action for any row.
        listView.setOnItemClickListener(listItemClickListener);

    }

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {


        }
    };

    /**
     * Input that is empty or only whitespace is ignored. The text is stored untrimmed and
     * lower-cased. The adapter holds Contact records, so the new tag is wrapped in a Contact, in
     * its stored form, before it is shown.
     */
    public void addTags (View view)
    {

        TextView textView = findViewById(R.id.editText2);
        String textInput = textView.getText().toString();
        if (textInput.trim().length() != 0) {
            DataStoreHelper dataStoreHelper = new DataStoreHelper(getApplicationContext());
            // The raw input goes to insertBlockText. The display copy below is built from it
            // separately.
            dataStoreHelper.insertBlockText(textInput);
            // The field is cleared only after a non-blank entry has been stored.
            textView.setText("");
            Contact contactRecord = new Contact();
            contactRecord.setTag(textInput.toLowerCase());
            tagsArrayAdapter.add(contactRecord);

        }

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
