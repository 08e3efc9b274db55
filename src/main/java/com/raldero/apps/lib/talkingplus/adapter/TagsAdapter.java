/*
 * Lists blocked text tags, one row per Contact, showing only its tag and a remove icon. A tap on
 * the icon reads the row position from the icon's tag. It then deletes that tag text through
 * DataStoreHelper and removes the Contact from the adapter.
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

public class TagsAdapter extends ArrayAdapter<Contact>{

	private Context context;
	private ArrayList<Contact> items ;
	public TagsAdapter(Context context, int textViewResourceId, List<Contact> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// The list passed in must be an ArrayList, or this cast throws.
		this.items = (ArrayList<Contact>)objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.array_element, null);
		}
		Contact cg = items.get(position);
		if (cg != null) {
			TextView tt = v.findViewById(R.id.toptext);
			if (tt != null) {
				// Only the tag is shown; name, number and type are not used in this row.
				tt.setText(cg.getTag());                            
			}
            ImageView iv = v.findViewById(R.id.removeItem1);
            // Set again on every bind, so a recycled icon carries the position of its current row.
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
			// The store entry is deleted by its tag text before the item leaves the adapter, while
			// getItem(position) still returns it.
			dsHelper.deleteBlockText(super.getItem(position).getTag());
			super.remove(super.getItem(position));
		}
	}
}
