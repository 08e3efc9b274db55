/*
 * Lists contacts so the user can pick one to block. getView builds the same name, number and type
 * row text as the filter list, and tags the add icon with the Contact itself. A tap inserts that
 * contact through DataStoreHelper and then starts FilterSettingsTabsActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. If that activity is already in the task, the activities above it are
 * closed.
 */
package com.raldero.apps.lib.talkingplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.activity.FilterSettingsTabsActivity;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsSelectionAdapter extends ArrayAdapter<Contact>{

	private Context context;
	private ArrayList<Contact> items ;
	public ContactsSelectionAdapter(Context context, int textViewResourceId, List<Contact> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The argument must be an ArrayList; any other List type throws here.
		this.items = (ArrayList<Contact>)objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringBuffer buffer = new StringBuffer();
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows skip inflation and get all their content rebound below.
			v = vi.inflate(R.layout.array_element_contacts_selection, null);
		}
		Contact cg = items.get(position);
		if (cg != null) {
			TextView tt = v.findViewById(R.id.toptext);
			if (tt != null) {
				if(cg.getName() != null && cg.getName().trim().length() != 0) {
					buffer.append(cg.getName());
				}
				if(cg.getNumber() != null && cg.getNumber().trim().length() != 0) {
					buffer.append(" "+cg.getNumber());
				}
				// The type goes in brackets with no space before it, so name "N", number "123" and
				// type "Work" give "N 123[Work]".
				if(cg.getType() != null && cg.getType().trim().length() != 0) {
					buffer.append("["+cg.getType()+"]");
				}
				tt.setText(buffer.toString());                            
			}
            ImageView iv = v.findViewById(R.id.add_icon2);
            // Tagging the Contact instead of its position lets selectItem use it directly, without
            // looking up the row again.
            iv.setTag(cg);
	        iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectItem(v.getTag());
				}
			});
		}
		return v;
	}
	private void selectItem(Object object) {
		if(object != null) {
			DataStoreHelper dsHelper = new DataStoreHelper(context);
			Contact con = (Contact)object;
			// The insert is issued before navigation, so it has already been requested when the
			// settings screen starts.
			dsHelper.insertBlockNumber(con);
			Intent i = new Intent(context, FilterSettingsTabsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
