/*
 * Stores and loads model objects in SQLite by reflection: each field carrying DbDescriptor is a
 * column named after the field, and the class's static TABLE string names the table. open builds a
 * DbHelper, which creates or upgrades the schema, and must come before any other call because db
 * and dbHelper stay null until then. Writes turn objects into ContentValues and run INSERT OR
 * REPLACE inside a transaction; reads run raw SQL, copy the annotated columns of each row into a
 * Gson JsonArray and hand its text to JsonImporter to build the objects.
 */
package com.renravel.vlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renravel.vlib.sys.JsonImporter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbAdapter {

    /**
     * Both set by open; db is the writable handle used by every read and write method.
     */
    protected DbHelper dbHelper;
    protected SQLiteDatabase db;
    protected DbDefiner dbDefiner;
    protected Context context;

    public DbAdapter(Context ctx, DbDefiner dbDefiner) {
        this.context = ctx;
        this.dbDefiner = dbDefiner;
    }

    /**
     * Returns this for chaining, or null when opening the database throws, so callers must check
     * the result before using it.
     */
    public DbAdapter open() throws SQLException {
        dbHelper = new DbHelper(context, dbDefiner);
        try {
            db = dbHelper.getWritableDatabase();
            return this;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as open() but passes the given schema version instead of the definer's, so a higher
     * number triggers DbHelper.onUpgrade.
     */
    public DbAdapter open(int version) throws SQLException {
        dbHelper = new DbHelper(context, dbDefiner, version);
        try {
            db = dbHelper.getWritableDatabase();
            return this;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Requires a prior open, since dbHelper is null until then.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Each non-null item becomes a ContentValues row keyed by annotated field name, with every
     * value stored as its toString text and null stored as an empty string.
     */
    public <T> void replaceItems(List<T> items){
        ArrayList<ContentValues> listCV = new ArrayList<>();

        String tableName = "";
        for(T anItem : items){
            // A null anywhere in the list ends the call before any row is written, because writing
            // only starts after this loop.
            if(anItem == null)
                return;
            ContentValues cvItem = new ContentValues();
            Field[] fields = anItem.getClass().getDeclaredFields();
            for(Field field : fields){
                Annotation[] annotations = field.getDeclaredAnnotations();
                for( Annotation annotation : annotations){
                    if(annotation instanceof DbDescriptor){
                        field.setAccessible(true);
                        try {
                            String value = "";
                            if(field.get(anItem) != null)
                                value = field.get(anItem).toString();
                            cvItem.put(field.getName().toString(),value);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            listCV.add(cvItem);
            Log.d("REPLACE_FOR_DB",cvItem.toString());
            try {
                // Re-read for every item, so all rows go to the table named by the last item's
                // TABLE; a missing or inaccessible TABLE field ends the call without writing.
                tableName = (String)anItem.getClass().getDeclaredField("TABLE").get(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return;
            }
        }

        // db.replace removes any row clashing on a unique or primary key and inserts the new one;
        // an empty list just commits an empty transaction.
        db.beginTransaction();
        for(ContentValues cv : listCV) {
            db.replace(tableName, null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * Single-object form of replaceItems with the same column mapping and TABLE lookup, writing
     * one row in its own transaction; null input does nothing.
     */
    public <T> void replaceOneItem(Object MyObject){
        ArrayList<ContentValues> listCV = new ArrayList<>();
        if(MyObject == null)
            return;
        ContentValues cvItem = new ContentValues();
        Field[] fields = MyObject.getClass().getDeclaredFields();
        for(Field field : fields){
            Annotation[] annotations = field.getDeclaredAnnotations();
            for( Annotation annotation : annotations){
                if(annotation instanceof DbDescriptor){
                    field.setAccessible(true);
                    try {
                        String value = "";
                        if(field.get(MyObject) != null)
                            value = field.get(MyObject).toString();
                        cvItem.put(field.getName().toString(),value);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        listCV.add(cvItem);
        Log.d("REPLACE_FOR_DB",cvItem.toString());
        String tableName ;
        try {
            tableName = (String)MyObject.getClass().getDeclaredField("TABLE").get(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }


        db.beginTransaction();
        for(ContentValues cv : listCV) {
            db.replace(tableName, null, cv);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds SELECT * FROM table plus where plus sort by plain concatenation, so where and sort
     * carry their own leading space and keywords, e.g. where " WHERE id = 3" and sort " ORDER BY
     * name" give SELECT * FROM items WHERE id = 3 ORDER BY name; pass empty strings to omit them.
     */
    public <T> List<T> getObjects(Class myClass, String where, String sort) {
        ArrayList<String> fieldsName = new ArrayList<>();

            Field[] fields = myClass.getDeclaredFields();
            for(Field field : fields){
                Annotation[] annotations = field.getDeclaredAnnotations();
                for( Annotation annotation : annotations){
                    if(annotation instanceof DbDescriptor){
                        field.setAccessible(true);
                            fieldsName.add(field.getName());
                    }
                }
            }

        String tableName = "";
            try {
                tableName = (String)myClass.getDeclaredField("TABLE").get(null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                return null;
            }
        // Returns null for a name shorter than two characters, e.g. "" or "a", as it does for a
        // missing TABLE field.
        if(tableName.length() < 2){
            return null;
        }

        String selectQuery = "SELECT * FROM "
                + tableName
                + where
                + sort;

        Log.d("Would select",selectQuery);
        Cursor mCur = db.rawQuery(selectQuery, null);
        JsonArray jsonArray = new JsonArray();

        // Only annotated fields are read, so result columns without a matching field are ignored;
        // with no rows the importer receives "[]".
        if (mCur != null && mCur.getCount() > 0) {
            mCur.moveToFirst();
            do {
                JsonObject jsonObject = new JsonObject();
                for(String name : fieldsName){
                    try {
                        // Integer columns become JSON numbers and all others strings. If reading a
                        // column fails, the error is logged and that property is left out.
                        if(mCur.getType(mCur.getColumnIndex(name)) == Cursor.FIELD_TYPE_INTEGER)
                            jsonObject.addProperty(name, mCur.getInt(mCur.getColumnIndex(name)));
                        else
                            jsonObject.addProperty(name, mCur.getString(mCur.getColumnIndex(name)));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                jsonArray.add(jsonObject);
            } while (mCur.moveToNext());
        }
        if (mCur != null) mCur.close();
        // The array's text, one JSON object per row keyed by field name, is handed to JsonImporter
        // together with myClass.
        return (List<T>) JsonImporter.fromJsonList(jsonArray.toString(), myClass);
    }


    /**
     * Returns the first object from the full-query form, or null when that returns null or no
     * rows.
     */
    public <T> T getObject(Class myClass, String where, String group, String sort) {
        List<T> listObject = getObjects(myClass, where, group, sort);
        if( listObject == null || listObject.size() == 0)
            return null;
        return listObject.get(0);
    }

    /**
     * First object matched by the table-based getObjects, or null for no rows or a null result.
     */
    public <T> T getObject(Class myClass, String where, String sort) {
        List<T> listObject = getObjects(myClass, where, sort);
        if( listObject == null || listObject.size() == 0)
            return null;
        return listObject.get(0);
    }

    /**
     * Create query from Adapter
     *
     * @param myClass Class to parse results into
     * @return List<Class>
     */
    public <T> List<T> getObjects(Class myClass, String where, String group, String sort) {
        // Same annotated-field list as the table-based form; TABLE is not read here, so myClass
        // needs no such field.
        ArrayList<String> fieldsName = new ArrayList<>();

        Field[] fields = myClass.getDeclaredFields();
        for(Field field : fields){
            Annotation[] annotations = field.getDeclaredAnnotations();
            for( Annotation annotation : annotations){
                if(annotation instanceof DbDescriptor){
                    field.setAccessible(true);
                    fieldsName.add(field.getName());
                }
            }
        }


        // the caller supplies the complete query, including the SELECT part
        String selectQuery =  where
                + group
                + sort;

        Log.d("Would select",selectQuery);
        // where, group and sort are joined with nothing between them, e.g. "SELECT * FROM items
        // WHERE done = 0" + " GROUP BY kind" + "".
        Cursor mCur = db.rawQuery(selectQuery, null);
        JsonArray jsonArray = new JsonArray();

        // Unlike the table-based form there is no per-column catch: a failed column read aborts
        // the whole call, with finally still closing the cursor.
        try {
            if (mCur != null && mCur.getCount() > 0) {
                mCur.moveToFirst();
                do {
                    JsonObject jsonObject = new JsonObject();
                    for(String name : fieldsName){
                        if(mCur.getType(mCur.getColumnIndex(name)) == Cursor.FIELD_TYPE_INTEGER)
                            jsonObject.addProperty(name, mCur.getInt(mCur.getColumnIndex(name)));
                        else
                            jsonObject.addProperty(name, mCur.getString(mCur.getColumnIndex(name)));
                    }
                    jsonArray.add(jsonObject);
                } while (mCur.moveToNext());
            }
        } finally {
            if (mCur != null) mCur.close();
        }
        return (List<T>) JsonImporter.fromJsonList(jsonArray.toString(), myClass);
    }
}
