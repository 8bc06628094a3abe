/*
 * Looks up app resources by name at runtime through getIdentifier in the app's own package, which
 * returns 0 for unknown names. Each helper turns that 0 into its own fallback: the name itself, a
 * default string, a second name, a default id, or a fixed colour.
 */
package com.renravel.vlib.sys;

import android.content.Context;
import android.graphics.Color;

public class Quick {
    public static String strByStr(Context context, String s) {
        // When no string resource has this name, the name itself is returned, so a raw key shows
        // as text.
        int resId = context.getResources().getIdentifier(s, "string", context.getPackageName());
        if (resId != 0) return context.getString(resId);
        return s;
    }

    public static String strByStr(Context context, String s, String def) {
        int resId = context.getResources().getIdentifier(s, "string", context.getPackageName());
        if (resId != 0) return context.getString(resId);
        return def;
    }

    public static int imgidByStr(Context context, String imgid) {
      int resId = context.getResources().getIdentifier(imgid,"drawable", context.getPackageName());
      // A name without a match is tried again with the ic_ prefix, so "home" can find ic_home;
      // with neither present the result is 0.
      if (resId==0) resId = context.getResources().getIdentifier("ic_" + imgid,"drawable", context.getPackageName());
      return resId;
    }

    public static int imgidByStr(Context context, String imgid, String imgid2) {
        int resId = context.getResources().getIdentifier(imgid,"drawable", context.getPackageName());
        if (resId==0) resId = context.getResources().getIdentifier("ic_" + imgid,"drawable", context.getPackageName());
        // Third try: imgid2 is used as given, without the prefix; the result is still 0 if that
        // also fails.
        if (resId==0) resId = context.getResources().getIdentifier(imgid2,"drawable", context.getPackageName());
        return resId;
    }

    public static int imgidByStr(Context context, String imgid, int imgid_def) {
        int resId = context.getResources().getIdentifier(imgid,"drawable", context.getPackageName());
        if (resId==0) resId = context.getResources().getIdentifier("ic_" + imgid,"drawable", context.getPackageName());
        if (resId==0) resId = imgid_def;
        return resId;
    }

    public static int rawIdByName(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    public static int coloridByStr(Context context, String colorid) {
        // Fallback when colorid names no colour resource.
        int colr = Color.parseColor("#919191");
        int resId = context.getResources().getIdentifier(colorid,"color", context.getPackageName());
        if (resId != 0) colr = context.getResources().getColor(resId);
        return colr;
    }

    public static int coloridByStr(Context context, String colorid, float alpha) {
        int colr = Color.parseColor("#919191");
        int resId = context.getResources().getIdentifier(colorid,"color", context.getPackageName());
        // Only the resource colour gets its alpha scaled; the fallback is returned with its own
        // alpha.
        if (resId != 0) colr = adjustAlpha(context.getResources().getColor(resId), alpha);
        return colr;
    }


    private static int adjustAlpha(int color, float factor) {
        // Scales the alpha channel and keeps RGB; an opaque colour with factor 0.5 gets alpha
        // round(127.5) = 128.
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }


}
