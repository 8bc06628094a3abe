/*
 * Shows a message dialog saying a feature needs premium, with a king icon and a single OK button
 * that just closes it.
 */
package com.renravel.juicecounter.lib;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.renravel.juicecounter.R;

public class DialogPremium {
    /**
     * Premium Feature Message
     */
    public static final void show(Context context) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.premium_title))
                .setMessage(context.getString(R.string.premium_dialog_msg))
                .setIcon(R.drawable.ic_king)
                .setPositiveButton(R.string.button_ok, null).show();
    }
}
