/*
 * Shows a licence dialog over the given activity unless the stored settings already have the
 * accepted flag set. Accepting reads the settings again, sets the flag and writes them back, while
 * refusing finishes the activity. The dialog cannot be cancelled, so one of the two buttons must
 * be pressed to close it.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.dao.DataStoreHelper;
import com.raldero.apps.lib.talkingplus.model.Settings;

/**
 * The licence agreement shown on start until it is accepted. Accepting stores Settings.eul, so it
 * is never shown again; refusing closes the activity.
 */
public class Eula {

    private final Activity activity;

    public Eula(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Checked on every call, so show() can run at each start and does nothing once the flag is
        // stored.
        if (DataStoreHelper.getSettings(activity.getApplicationContext()).isEul()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Settings are fetched when the button is pressed, not when the dialog
                        // opened, and only the flag is changed before they are stored.
                        Settings settings = DataStoreHelper.getSettings(activity.getApplicationContext());
                        settings.setEul(true);
                        DataStoreHelper.setSettings(activity.getApplicationContext(), settings);
                    }
                })
                .setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}
