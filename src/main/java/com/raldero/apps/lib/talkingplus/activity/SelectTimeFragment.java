package com.raldero.apps.lib.talkingplus.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SelectTimeFragment extends DialogFragment{
	TimePickerDialog.OnTimeSetListener listener=null;
	
	/**
	 * The no-argument constructor lets the framework recreate the fragment. In that case listener
	 * stays null.
	 */
	public SelectTimeFragment(){
		super();
	}
	
	public SelectTimeFragment(TimePickerDialog.OnTimeSetListener listener){
		super();
		this.listener = listener;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker opens at 0:00 in 24-hour mode.
        return new TimePickerDialog(getActivity(), listener, 0, 0,
                true);
    }
}
