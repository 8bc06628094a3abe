/*
 * Gson fills and writes these two fields under the JSON keys "meter" and "entries" given by the
 * SerializedName annotations; the getters and setters only pass the fields through.
 */
package com.renravel.juicecounter.entries;

import com.google.gson.annotations.SerializedName;
import com.renravel.juicecounter.meter.IMeter;

import java.util.List;

/**
 * The JSON document of import and export: one meter and its readings.
 */
public class IMeterEntries {

    @SerializedName("meter")
    private IMeter meter;

    @SerializedName("entries")
    private List<IEntry> entries;

    public IMeter getMeter() {
        return meter;
    }

    public void setMeter(IMeter meter) {
        this.meter = meter;
    }

    public List<IEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<IEntry> entries) {
        this.entries = entries;
    }
}
