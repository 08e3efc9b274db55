/*
 * Shows a message for the long duration, either as a Toast from a Context or as a Snackbar
 * anchored to a View, chosen by which overload is called.
 */
package com.raldero.apps.lib.talkingplus.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

}
