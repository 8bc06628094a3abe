/*
 * Data model for a provider record in table "JuiceProvider", using the same DbDescriptor and
 * SerializedName pairing as IMeter for a subset of its fields: title, colour, units, device id,
 * timestamps and tariff costs. A new instance gets a random UUID string as its id and its creation
 * time in epoch seconds. Fixed-cost conversion follows the same period rule as IMeter. update only
 * refreshes the timestamp and writes nothing.
 */
package com.renravel.juicecounter.meter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.renravel.juicecounter.R;
import com.renravel.vlib.db.DbDescriptor;

import java.util.UUID;

public class IProvider {
    /**
     * Same numeric values as IMeter's FCP constants, so a period stored by either class is read
     * the same way.
     */
    public static final int FCP_MONTH = 0;
    public static final int FCP_YEAR = 1;
    public static final String TABLE = "JuiceProvider";

    @DbDescriptor("id text PRIMARY KEY ")
    private String id;

    @SerializedName("title")
    @DbDescriptor("title text ")
    private String title;

    @SerializedName("color")
    @DbDescriptor("color text ")
    private String color;

    @SerializedName("units")
    @DbDescriptor("units text ")
    private String units;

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

    public IProvider(){
        // A random UUID string, 36 characters long, unlike the 8-character ids that IMeter uses.
        this.id = UUID.randomUUID().toString();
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
    public int getColorC() {
        // Same parse-and-fallback as IMeter.getColorResource, but a failure is only printed and
        // not reported to Rollbar.
        int colorR = R.color.colorPrimary;
        try {
            colorR = Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return colorR;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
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
     * Example: a monthly fixed cost of 60 gives 720 a year; with FCP_YEAR, 60 stays 60 here and
     * calcFixCostMonth gives 5.
     */
    public double calcFixCostYear() {
        if (tarif_costs_fix_period == FCP_YEAR) return tarif_costs_fix;
        else return tarif_costs_fix * 12;
    }

    public double calcFixCostMonth() {
        if (tarif_costs_fix_period == FCP_YEAR) return tarif_costs_fix / 12;
        else return tarif_costs_fix;
    }

    @Deprecated
    public void update(Context context) {
        // Only the timestamp changes; callers must persist the provider themselves, since nothing
        // here writes to the database.
        this.updated_at = (int) (System.currentTimeMillis() / 1000);
    }
}
