/*
 * Maps the same EntryValues table name as IEntry, but with a providerId column where IEntry has
 * meterId and with no default on updated_at. It offers getters only, so its fields are filled from
 * outside this class.
 */
package com.renravel.juicecounter.entries;

import com.renravel.vlib.db.DbDescriptor;

public class IEntryOld {
    public static final String TABLE = "EntryValues";

    @DbDescriptor("id text PRIMARY KEY")
    private String id;
    @DbDescriptor("providerId text")
    private String providerId;
    @DbDescriptor("dte Integer ")
    private int dte;
    @DbDescriptor("value Real ")
    private double value;
    @DbDescriptor("created_at integer")
    private int created_at;
    @DbDescriptor("updated_at integer")
    private int updated_at;

    public String getId() {
        return id;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getDte() {
        return dte;
    }


    public double getValue() {
        return value;
    }


    public int getCreated_at() {
        return created_at;
    }

    public int getUpdated_at() {
        return updated_at;
    }
}
