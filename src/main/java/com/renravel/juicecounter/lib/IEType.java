/*
 * Describes one import, export or autosync job: drive or file destination, CSV or JSON format, the
 * meter, the target filename and, for CSV export, whether to write all entries or monthly sums.
 * IEHelper reads it through isJsonNotCsv, getMeterId, getFilename and getDataExportFormat. Fields
 * a constructor leaves unset keep their defaults, DIST_FILE and TYPE_JSON.
 */
package com.renravel.juicecounter.lib;

import com.renravel.juicecounter.meter.IMeter;

/**
 * Object for Import / Export-tasks.
 */
public class IEType {

    public static final int DIST_DRIVE = 1;
    public static final int DIST_FILE = 2;
    
    public static final int TYPE_CSV = 3;
    public static final int TYPE_JSON = 4;

    public static final int ACTION_IMPORT = 39;
    public static final int ACTION_EXPORT = 40;
    public static final int ACTION_BACKUP = 41;
    public static final int ACTION_AUTOSYNC = 42;

    public static final int DATA_EXPORT_ALL = 412;
    public static final int DATA_EXPORT_MONTHES = 413;

    private int dataExportFormat;
    private int dist = DIST_FILE;
    private int type = TYPE_JSON;
    private IMeter meter;

    private boolean onlyData;
    
    private String filename;

    private String driveId;


    /**
     * Unboxes only_data, so a null Boolean throws here; filename and driveId stay null until set.
     */
    public IEType(int dist, int type, IMeter meter, Boolean only_data)
    {
        this.meter = meter;
        this.dist = dist;
        this.type = type;
        this.onlyData = only_data;
    }

    /**
     * Autosync setup keeps the default file destination and JSON type and takes the filename from
     * the meter's autosave setting, so meter must not be null.
     */
    public IEType(String drive_id, IMeter meter)
    {
        this.driveId = drive_id;
        this.meter = meter;
        this.filename = meter.getAutosave_filename();
     }

    public boolean isDriveNotFile() {
        return dist == DIST_DRIVE;
    }

    public boolean isJsonNotCsv() {
        return type == TYPE_JSON;
    }

    public IMeter getMeter() {
        return meter;
    }

    public String getMeterId() {
        return meter.getId();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    /**
     * Any type other than TYPE_CSV, including unknown values, maps to ".json".
     */
    public static String typeToFileExtension(int type) {
        return (type==TYPE_CSV) ? ".csv" : ".json";
    }

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean isOnlyData()
    {
        return onlyData;
    }

    public void setOnlyData(boolean onlyData) {
        this.onlyData = onlyData;
    }

    public String getDriveId()
    {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public int getDataExportFormat()
    {
        return dataExportFormat;
    }

    public void setDataExportFormat(int dataExportFormat) {
        this.dataExportFormat = dataExportFormat;
    }

}
