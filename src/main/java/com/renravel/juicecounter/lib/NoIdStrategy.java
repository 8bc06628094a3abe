/*
 * Gson exclusion used by the JSON export serializers in IEHelper; it matches field names
 * case-insensitively in any class.
 */
package com.renravel.juicecounter.lib;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Gson: Do not include 'id' for export.
 */
public class NoIdStrategy implements ExclusionStrategy {
    
    /**
     * @see com.google.gson.ExclusionStrategy#shouldSkipClass(java.lang.Class)
     */
    @Override
    public boolean shouldSkipClass(Class<?> c) {
        return false;
    }

    /**
     * @see com.google.gson.ExclusionStrategy#shouldSkipField(com.google.gson.FieldAttributes)
     */
    @Override
    public boolean shouldSkipField(FieldAttributes f) {
    
        // Drops ids, meter links, timestamps, autosave settings and the raw unix dte, so an
        // imported file gets new ids and dates rebuilt from their text form.
        return (f.getName().equalsIgnoreCase("id")
        || f.getName().equalsIgnoreCase("meterId")
        || f.getName().equalsIgnoreCase("created_at")
        || f.getName().equalsIgnoreCase("updated_at")
        || f.getName().equalsIgnoreCase("autosave")
        || f.getName().equalsIgnoreCase("autosave_file")
        || f.getName().equalsIgnoreCase("dte")
        );
    }

}
