/*
 * Holds one meter reading, tied to a meter by meterId, with a timestamp dte in Unix seconds, a
 * value, and creation and update stamps; the annotated fields describe columns of the EntryValues
 * table. date is a text form of dte: unixToDate writes it from dte and dateToUnix parses it back,
 * so a caller edits one side and then runs the matching converter. moreForDay lets one entry carry
 * further entries for the same day.
 */
package com.renravel.juicecounter.entries;

import android.content.Context;
import android.util.Log;

import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.F;
import com.renravel.vlib.db.DbDescriptor;
import com.renravel.vlib.sys.Dater;
import com.rollbar.android.Rollbar;

import java.security.SecureRandom;
import java.util.ArrayList;

public class IEntry {
    public static final String TABLE = "EntryValues";

    @DbDescriptor("id text PRIMARY KEY")
    private String id;
    @DbDescriptor("meterId text")
    private String meterId;
    @DbDescriptor("dte Integer ")
    private int dte;
    /**
     * Carries no DbDescriptor, unlike the column fields, and is kept in step with dte only by the
     * two converters.
     */
    private String date;
    @DbDescriptor("value Real ")
    private double value;
    @DbDescriptor("created_at integer")
    private int created_at;
    @DbDescriptor("updated_at integer default 0")
    private int updated_at;

    private ArrayList<IEntry> moreForDay = new ArrayList<>();


    /**
     * Copies every field, but moreForDay is assigned rather than copied, so the copy and the
     * source share one list and additions through either show in both.
     */
    public IEntry(IEntry iEntry) {
        id = iEntry.id;
        meterId = iEntry.meterId;
        dte = iEntry.dte;
        value = iEntry.value;
        created_at = iEntry.created_at;
        updated_at = iEntry.updated_at;
        date =iEntry.date;
        moreForDay = iEntry.moreForDay;
    }
    /**
     * A new entry gets a fresh random id and the current time in seconds as created_at; dte and
     * value stay 0 until set.
     */
    public IEntry(String meterId) {
        this.meterId = meterId;
        id = shortId();
        created_at = (int) (System.currentTimeMillis() / 1000);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void newId() {
        id = shortId();
    }

    public int getDte() {
        return dte;
    }

    public IEntry setDte(int dte) {
        this.dte = dte;
        return this;
    }

    public String getDteS(String format) {
        Log.d("xxxxxxxxx","displaying: "+dte+" f:"+format+", v:"+value);
        // dte is widened to long before multiplying by 1000, because the product overflows int for
        // any dte above about 2,147,483 seconds.
        return Dater.unixToDate((long)dte*1000, format);
    }

    public int getDteSI(String format) {
        // Works only with formats whose output is all digits; any other text makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf(Dater.unixToDate((long)dte*1000, format));
    }

    public double getValue() {
        return value;
    }

    public String getValueS() {
        return F.doubleToStringP(value);
    }

    public IEntry setValue(double value) {
        this.value = value;
        return this;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void update(Context ctx) {
        updated_at = (int) (System.currentTimeMillis() / 1000);
        DbAdapterAll.entryUpdate(ctx, this);
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }


    public static String shortId() {
        SecureRandom random = new SecureRandom();
        char[] ch = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder shortId = new StringBuilder(8);
        for (int i = 0; i < 8; i++){
            shortId.append( ch[random.nextInt( ch.length )] );
        }
        return shortId.toString();
    }


    public void unixToDate() {
        date = Dater.unixToDate((long)dte*1000, "yyyy-MM-dd HH:mm");
    }

    /**
     * A colon in date selects the format with hours and minutes, which is what unixToDate writes;
     * otherwise only the date part is parsed. On failure, including a null date, the error goes to
     * Rollbar, dte is left unchanged and false is returned.
     */
    public boolean dateToUnix() {
        try {
            String f = "yyyy-MM-dd";
            if(date.contains(":")) f="yyyy-MM-dd HH:mm";
            dte = Dater.dateToUnixSecs(date,f);
            return true;
        }catch (Exception e) {
            Rollbar.instance().error(e);
            e.printStackTrace();
        }
        return false;

    }

    public void log() {
        Log.d("xx_Entry", date.toString()+", "+dte+", "+value);
    }

    public ArrayList<IEntry> getMoreForDay() {
        // Recreated on demand because setMoreForDay may store null.
        if(moreForDay==null) moreForDay = new ArrayList<>();
        return moreForDay;
    }

    public void setMoreForDay(ArrayList<IEntry> moreForDay) {
        this.moreForDay = moreForDay;
    }

    public void addToMoreForeDay(IEntry iEntry) {
        if(moreForDay==null) moreForDay = new ArrayList<>();
        moreForDay.add(iEntry);
    }


}
