/*
 * Creates and upgrades the SQLite schema from the classes a DbDefiner lists. SQLiteOpenHelper
 * calls onCreate for a new database file and onUpgrade when the requested version is higher than
 * the stored one; onUpgrade drops each listed table and then reruns onCreate, so every stored row
 * is lost on an upgrade.
 */
package com.renravel.vlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Model classes from the definer; each needs a static String TABLE and DbDescriptor fields to
     * get a table.
     */
    List<Class> dbObjects;

    /**
     * Uses the explicit version instead of the definer's, as DbAdapter.open(int) does.
     */
    public DbHelper(Context ctx, DbDefiner dbDefiner, int dbversion ) {

        super(ctx, dbDefiner.getDbName(), null, dbversion);
        dbObjects = dbDefiner.getItemClasses();
    }

    public DbHelper(Context ctx, DbDefiner dbDefiner ) {

        super(ctx, dbDefiner.getDbName(), null, dbDefiner.getDbVersion());
        dbObjects = dbDefiner.getItemClasses();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for(Class anItem : dbObjects){
            Log.d("DbHelper","Create: "+ anItem.toString());
            Field[] fields = anItem.getDeclaredFields();
            String columns = "";
            for(Field field : fields){
                Annotation[] annotations = field.getDeclaredAnnotations();
                for( Annotation annotation : annotations){
                    if(annotation instanceof DbDescriptor){
                        DbDescriptor dataDescriptor = (DbDescriptor)annotation;
                        String descriptor = dataDescriptor.value();
                        String Column = field.getName();

                        // E.g. fields id with "INTEGER PRIMARY KEY" and name with "TEXT" give "id
                        // INTEGER PRIMARY KEY,name TEXT,".
                        columns += Column + " " + descriptor + ",";
                    }
                }
            }
            // Drops the trailing comma; a class with no annotated fields leaves columns empty and
            // gets no table.
            if(columns.length() > 2) {
                columns = columns.substring(0, columns.length() - 1);
            }else
                continue;

            String tableName;
            try {
                tableName = (String)anItem.getDeclaredField("TABLE").get(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                continue;
            }
            // IF NOT EXISTS leaves an already existing table and its data untouched.
            String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ")";
            Log.d("DbHelper","SQL: " + query);
            db.execSQL(query);

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for(Class anItem : dbObjects){
            Log.d("DbHelper","Updating: "+ anItem.toString());

            String tableName;
            try {
                tableName = (String)anItem.getDeclaredField("TABLE").get(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                continue;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                continue;
            }
            // Classes without a readable TABLE are skipped here and again by the onCreate call
            // below.
            String query = "DROP TABLE IF EXISTS " + tableName;
            db.execSQL(query);
            Log.d("DbHelper","Execute: " + query);

        }
        onCreate(db);
    }
}
