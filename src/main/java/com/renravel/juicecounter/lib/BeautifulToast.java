/*
 * Shows styled toasts through StyleableToast with white text in three styles: red with the no
 * icon, dark orange with the warning icon, and dark green with the ok icon. Each style has two
 * overloads. One takes a string resource id and resolves it through the context; the other takes
 * ready text. The bodies are otherwise identical, so a style change has to be made in both.
 */
package com.renravel.juicecounter.lib;

import android.content.Context;
import android.graphics.Color;

import com.muddzdev.styleabletoast.StyleableToast;
import com.renravel.juicecounter.R;

public class BeautifulToast {
    /**
     * strId is resolved with context.getString, so it must be a valid string resource id.
     */
    public static final void redToast(Context context, int strId) {
        new StyleableToast
                .Builder(context)
                .text(context.getString(strId))
                .textColor(Color.WHITE)
                .backgroundColor(Color.RED)
                .iconStart(R.drawable.ic_toast_no)
                .show();
    }

    public static final void redToast(Context context, String text) {
        new StyleableToast
                .Builder(context)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(Color.RED)
                .iconStart(R.drawable.ic_toast_no)
                .show();
    }

    /**
     * Unlike the fixed red of redToast, the background here is a colour resource read through the
     * context's resources, as in greenToast.
     */
    public static final void yellowToast(Context context, int strId) {
        new StyleableToast
                .Builder(context)
                .text(context.getString(strId))
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.md_orange_900))
                .iconStart(R.drawable.ic_toast_warning)
                .show();
    }

    public static final void yellowToast(Context context, String text) {
        new StyleableToast
                .Builder(context)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.md_orange_900))
                .iconStart(R.drawable.ic_toast_warning)
                .show();
    }

    public static final void greenToast(Context context, int strId) {
        new StyleableToast
                .Builder(context)
                .text(context.getString(strId))
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.md_green_800))
                .iconStart(R.drawable.ic_toast_ok)
                .show();
    }

    public static final void greenToast(Context context, String text) {
        new StyleableToast
                .Builder(context)
                .text(text)
                .textColor(Color.WHITE)
                .backgroundColor(context.getResources().getColor(R.color.md_green_800))
                .iconStart(R.drawable.ic_toast_ok)
                .show();
    }
}
