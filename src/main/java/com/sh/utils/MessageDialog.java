/*
 * Holds one context, set by init, and shows each alert as a long toast; init must run before
 * ShowAlert.
 */
package com.sh.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Alerts shown as long toasts, since an application context can hold no dialog.
 */
public class MessageDialog {
    public static MessageDialog ins = new MessageDialog();
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    public void ShowAlert(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
