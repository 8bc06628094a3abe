/*
 * Stores and reads single int, String and boolean values by key in the app's private
 * shared-preferences file named "prefs" (mode 0). Each setter opens an editor, writes one key and
 * commits synchronously before returning; each getter returns def when the key is absent.
 */
package com.renravel.vlib.sys;

import android.content.Context;
import android.content.SharedPreferences;

public class Mem {

    public static final void set(Context ac, String k, int v) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        SharedPreferences.Editor e = preferences.edit();
        e = preferences.edit();
        e.putInt(k, v);
        e.commit();
    }

    /**
     * If k was stored with a different type, such as a String, the preferences getter throws
     * ClassCastException instead of returning def.
     */
    public static final int get(Context ac, String k, int def) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        return preferences.getInt(k,def);
    }

    public static final void set(Context ac, String k, String v) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        SharedPreferences.Editor e = preferences.edit();
        e = preferences.edit();
        e.putString(k, v);
        e.commit();
    }

    public static final String get(Context ac, String k, String def) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        return preferences.getString(k,def);
    }

    public static final void set(Context ac, String k, boolean v) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        SharedPreferences.Editor e = preferences.edit();
        e = preferences.edit();
        e.putBoolean(k, v);
        e.commit();
    }

    public static final boolean get(Context ac, String k, boolean def) {
        SharedPreferences preferences = ac.getSharedPreferences("prefs", 0);
        return preferences.getBoolean(k,def);
    }

}
