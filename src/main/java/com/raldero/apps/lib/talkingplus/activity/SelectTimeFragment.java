package com.raldero.apps.lib.talkingplus.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.raldero.apps.lib.talkingplus.R;

public class SelectTimeFragment extends DialogFragment{
	TimePickerDialog.OnTimeSetListener listener=null;
	
	/**
	 * The no-argument constructor lets the framework recreate the fragment. In that case listener
	 * starts null and onCreateDialog takes it again from the target fragment.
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
        // The request code is the id of the time label that opened the picker.
        if (listener == null && getTargetFragment() instanceof FragmentGlobalSetting) {
            FragmentGlobalSetting opener = (FragmentGlobalSetting) getTargetFragment();
            listener = getTargetRequestCode() == R.id.from_time ? opener.mFromTimeSetListener : opener.mToTimeSetListener;
        }
        // The picker opens at 0:00 in 24-hour mode.
        return new TimePickerDialog(getActivity(), listener, 0, 0,
                true);
    }
}
