/*
 * Builds an alert dialog that asks the user to rate the app and offers three buttons. The positive
 * button opens the given URL in a viewing activity, and the negative button declines. Both of
 * these store "rated" = 1 in Mem, and MainActivity checks that value before offering the dialog
 * again. The neutral button only dismisses the dialog. The constructor configures everything, so a
 * caller only needs to call show().
 */
package com.renravel.juicecounter.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.renravel.juicecounter.R;
import com.renravel.vlib.sys.Mem;

public class DialogRatingSuggestion extends AlertDialog.Builder {

    private Activity mActivity;
    private String mUrl;
    private int mLauncherIconId;

    public DialogRatingSuggestion(Activity activity, String url) {
        super(activity);

        mActivity = activity;
        mUrl = url;

        // init() runs after the fields are assigned because the button listeners read mActivity
        // and mUrl.
        init();
    }

    protected void init() {
        setTitle(mActivity.getResources().getString(R.string.dialog_suggestion_title));
        setIcon(mActivity.getResources().getDrawable(R.drawable.ic_action_rate));
        setMessage(mActivity.getString(R.string.dialog_suggestion_msg));
        setNegativeButton(mActivity.getResources().getString(R.string.rate_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Mem.set(mActivity, "rated", 1);
            }
        });
        setPositiveButton(mActivity.getResources().getString(R.string.rate_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mUrl));
                mActivity.startActivity(intent);
                dialog.dismiss();
                Mem.set(mActivity, "rated", 1);
            }
        });

        setNeutralButton(mActivity.getResources().getString(R.string.rate_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the "rated" flag unset, so the suggestion can appear again later.
                dialog.dismiss();
            }
        });
    }
}
