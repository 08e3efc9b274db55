/*
 * Shows blocked contacts as a list, one row per Contact, each with a remove icon. getView writes
 * each row's text from name, number and type and tags the icon with the row position. A tap on the
 * icon deletes that number through DataStoreHelper and then removes the item from the adapter.
 */
package com.raldero.apps.lib.talkingplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactsFilterAdapter extends ArrayAdapter<Contact>{

	private Context context;
	private ArrayList<Contact> items ;
	public ContactsFilterAdapter(Context context, int textViewResourceId, List<Contact> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list passed in must be an ArrayList, or this cast throws ClassCastException.
		this.items = (ArrayList<Contact>)objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StringBuffer buffer = new StringBuffer();
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent. Reused rows skip this step and keep their old text until it
			// is overwritten below.
			v = vi.inflate(R.layout.array_element, null);
		}
		Contact cg = items.get(position);
		if (cg != null) {
			TextView tt = v.findViewById(R.id.toptext);
			if (tt != null) {
				// Blank parts are skipped. Name "N", number "123" and type "Work" give "N
				// 123[Work]", and a blank name gives " 123[Work]".
				if(cg.getName() != null && cg.getName().trim().length() != 0) {
					buffer.append(cg.getName());
				}
				if(cg.getNumber() != null && cg.getNumber().trim().length() != 0) {
					buffer.append(" "+cg.getNumber());
				}
				if(cg.getType() != null && cg.getType().trim().length() != 0) {
					buffer.append("["+cg.getType()+"]");
				}
				tt.setText(buffer.toString());                            
			}
            ImageView iv = v.findViewById(R.id.removeItem1);
            // The position is set again on every bind, so the icon of a recycled view points at
            // its current row.
            iv.setTag(position);
	        iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeItem(v.getTag());
				}
			});
		}
		return v;
	}
	private void removeItem(Object object) {
		if(object != null) {
			DataStoreHelper dsHelper = new DataStoreHelper(context);
			int position = (Integer)object;
			// The number is deleted from the store first, while getItem(position) still returns
			// this row. After remove, that index would name a different item.
			dsHelper.deleteBlockNumber(super.getItem(position).getNumber());
			super.remove(super.getItem(position));
		}
	}
}
