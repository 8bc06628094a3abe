/*
 * Data model for one meter, stored in table "Meters"; its columns are declared by the DbDescriptor
 * annotations and its JSON names by SerializedName. A new instance gets a random 8-character id
 * and a creation time in epoch seconds, and update stamps updated_at before writing the row
 * through DbAdapterAll.MeterUpdate. Fixed tariff costs are kept with a period flag and converted
 * to monthly or yearly amounts on request. The autosave target is packed into one string with a
 * "FILE::" or "DRIVE::" prefix, which the autosave getters test and split, while autosave_file
 * holds the name shown to the user.
 */
package com.renravel.juicecounter.meter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.vlib.db.DbDescriptor;
import com.rollbar.android.Rollbar;

import java.security.SecureRandom;

public class IMeter {
    /**
     * Values for meter_type; TYPE_METER_NORMAL is also the column default.
     */
    public static final int TYPE_METER_NORMAL = 0;
    public static final int TYPE_METER_GAS = 1;
    public static final String TABLE = "Meters";
    /**
     * Values for tarif_costs_fix_period; any value other than FCP_YEAR is treated as monthly by
     * the cost methods.
     */
    public static final int FCP_MONTH = 0;
    public static final int FCP_YEAR = 1;

    /**
     * Returned by getAutosaveSourcetype; 0 there means no recognised autosave target.
     */
    public static final int AUTOSAVE_FILE = 100;
    public static final int AUTOSAVE_DRIVE = 101;


    /**
     * Primary key; with no SerializedName, Gson uses the field name "id".
     */
    @DbDescriptor("id text PRIMARY KEY ")
    private String id;

    @SerializedName("meter_type")
    @DbDescriptor("meter_type integer default " + TYPE_METER_NORMAL)
    private int meter_type;

    @SerializedName("autosave")
    @DbDescriptor("autosave text")
    private String autosave;

    @SerializedName("autosave_file")
    @DbDescriptor("autosave_filename text")
    private String autosave_file;

    @SerializedName("title")
    @DbDescriptor("title text ")
    private String title;

    @SerializedName("color")
    @DbDescriptor("color text ")
    private String color;

    @SerializedName("units")
    @DbDescriptor("units text ")
    private String units;
    
    @SerializedName("groupId")
    @DbDescriptor("groupId text")
    private String groupId;

    @SerializedName("updated_at")
    @DbDescriptor("updated_at integer")
    private int updated_at;

    @SerializedName("created_at")
    @DbDescriptor("created_at integer")
    private int created_at;

    @SerializedName("deviceId")
    @DbDescriptor("deviceId text ")
    private String deviceId;

    @SerializedName("tarif_costs")
    @DbDescriptor("tarif_costs real ")
    private double tarif_costs;

    @SerializedName("tarif_costs_fix")
    @DbDescriptor("tarif_costs_fix real ")
    private double tarif_costs_fix;

    @SerializedName("tarif_costs_fix_period")
    @DbDescriptor("tarif_costs_fix_period integer default 0")
    private int tarif_costs_fix_period;

    @SerializedName("tarif_costs_currency")
    @DbDescriptor("tarif_costs_currency text")
    private String tarif_costs_currency;

    @SerializedName("gas_calorific")
    @DbDescriptor("gas_calorific real default 0")
    private double gas_calorific;
    /**
     * Rows inserted without this column get 0.97, but a freshly constructed object holds 0.0 until
     * setGas_convertion is called.
     */
    @SerializedName("gas_convertion")
    @DbDescriptor("gas_convertion real default 0.97")
    private double gas_convertion;

    public IMeter(){
        this.id = shortId();
        // Creation time is stored as whole seconds since the epoch, truncated into an int.
        this.created_at = (int) (System.currentTimeMillis() / 1000);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressLint("ResourceAsColor")
    public int getColorResource(){

        // Color.parseColor throws for a null or malformed string such as "red1"; the error is then
        // reported to Rollbar, and the preset fallback is returned instead.
        int colorR = R.color.colorPrimary;
        try {
            colorR = Color.parseColor(color);
        } catch (Exception e){
            Rollbar.instance().error(e);
            e.printStackTrace();
        }
        return colorR;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void newId(){
        this.id = shortId();
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public double getTarif_costs() {
        return tarif_costs;
    }

    public void setTarif_costs(double tarif_costs) {
        this.tarif_costs = tarif_costs;
    }

    public double getTarif_costs_fix() {
        return tarif_costs_fix;
    }

    public void setTarif_costs_fix(double tarif_costs_fix) {
        this.tarif_costs_fix = tarif_costs_fix;
    }

    public int getTarif_costs_fix_period() {
        return tarif_costs_fix_period;
    }

    public void setTarif_costs_fix_period(int tarif_costs_fix_period) {
        this.tarif_costs_fix_period = tarif_costs_fix_period;
    }

    public String getTarif_costs_currency() {
        return tarif_costs_currency;
    }

    public void setTarif_costs_currency(String tarif_costs_currency) {
        this.tarif_costs_currency = tarif_costs_currency;
    }

    /**
     * Example: tarif_costs_fix 120 with FCP_YEAR gives 120 here and 10 from calcFixCostMonth; with
     * FCP_MONTH it gives 1440 here and 120 per month.
     */
    public double calcFixCostYear() {
        if(tarif_costs_fix_period == IMeter.FCP_YEAR) return tarif_costs_fix;
        else return tarif_costs_fix * 12;
    }
    public double calcFixCostMonth() {
        if(tarif_costs_fix_period == IMeter.FCP_YEAR) return tarif_costs_fix / 12;
        else return tarif_costs_fix;
    }

    /**
     * Refreshes updated_at before the write, so the stored row carries the time of this save.
     */
    public void update(Context context) {
        this.updated_at = (int) (System.currentTimeMillis() / 1000);
        DbAdapterAll.MeterUpdate(context, this);
    }

    public String getAutosave_filename() {
        return autosave_file;
    }

    public void setAutosave_filename(String autosave_filename) {
        this.autosave_file = autosave_filename;
    }

    public String getAutosave() {
        return autosave;
    }

    public void setAutosave(String autosave) {
        this.autosave = autosave;
    }

    /**
     * setAutosaveFile("x") stores "FILE::x"; the raw setAutosave stores its argument without a
     * prefix.
     */
    public void setAutosaveFile(String autosave) {
        this.autosave = "FILE::" + autosave;
    }

    public void setAutosaveDrive(String autosave) {
        this.autosave = "DRIVE::" + autosave;
    }

    /**
     * Uses contains rather than a prefix test, and checks "FILE::" first, so a value holding both
     * markers reports AUTOSAVE_FILE.
     */
    public int getAutosaveSourcetype() {
        if(autosave != null) {
            if(autosave.contains("FILE::")) return IMeter.AUTOSAVE_FILE;
            else if(autosave.contains("DRIVE::")) return IMeter.AUTOSAVE_DRIVE;
            else return 0;
        }else return 0;
    }

    public boolean isAutosave(){
        if(autosave != null && (autosave.contains("FILE::") || autosave.contains("DRIVE::"))) return true;
        else return false;
    }

    /**
     * split("::")[1] returns the text between the first and second separator: "DRIVE::abc" gives
     * "abc" and "DRIVE::a::b" gives "a"; for a bare "DRIVE::", split drops the empty tail and
     * index 1 throws.
     */
    public String getAutosaveDrive() {
        if(autosave != null && autosave.contains("DRIVE::"))
        return autosave.split("::")[1];
        else return null;
    }

    public String getAutosaveFile() {
        if(autosave != null && autosave.contains("FILE::"))
            return autosave.split("::")[1];
        else return null;
    }




    /**
     * Shows autosave_file rather than the part after the prefix, and returns "" unless a prefix is
     * present and autosave_file is non-null.
     */
    public String getAutosaveAllReadable(Context context){
        if(autosave != null){
            if(autosave.contains("FILE::") && autosave_file != null)
                try{
                    return "FILE:\n" + autosave_file;
                }catch (Exception e){
                    Rollbar.instance().error(e);
                    e.printStackTrace();
                    return "";
                }
            else if(autosave.contains("DRIVE::") && autosave_file != null)
                try{
                    return "DRIVE:\n" + autosave_file;
                }catch (Exception e){
                    Rollbar.instance().error(e);
                    e.printStackTrace();
                    return "";
                }
            else return "";
        }else return "";
    }
    public String getAutosaveFileReadable(Context context){
        if(autosave != null && autosave.contains("FILE::") && autosave_file != null)
            try{
            return "FILE:\n" + autosave_file;
            }catch (Exception e){
                Rollbar.instance().error(e);
                e.printStackTrace();
                return "";
            }
        else return "";
    }
    public String getAutosaveDriveReadable(Context context){
        if(autosave != null && autosave.contains("DRIVE::") && autosave_file != null)
            try{
                return "DRIVE:\n" + autosave_file;
            }catch (Exception e){
                Rollbar.instance().error(e);
                e.printStackTrace();
                return "";
            }
        else return "";
    }

    /**
     * Draws 8 characters from a 62-symbol alphabet with SecureRandom, giving 62^8, about 2.2e14,
     * possible ids; nothing here checks for collisions with existing rows.
     */
    public static String shortId(){
        int length = 8;
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(length);
        for( int i = 0; i < length; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    public int getMeter_type() {
        return meter_type;
    }

    public void setMeter_type(int meter_type) {
        this.meter_type = meter_type;
    }

    /**
     * Returns false for TYPE_METER_GAS and for any other unrecognised value.
     */
    public boolean isTypeNormal(){
        if(meter_type == IMeter.TYPE_METER_NORMAL) return true;
        else return false;
    }

    public double getGas_calorific() {
        return gas_calorific;
    }

    public void setGas_calorific(double gas_calorific) {
        this.gas_calorific = gas_calorific;
    }

    public double getGas_convertion() {
        return gas_convertion;
    }

    public void setGas_convertion(double gas_convertion) {
        this.gas_convertion = gas_convertion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
