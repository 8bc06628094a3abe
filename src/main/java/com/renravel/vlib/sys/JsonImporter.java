package com.renravel.vlib.sys;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson helpers that turn a top-level JSON array into a typed List.
 */
public class JsonImporter {
    /**
     * Reads a raw resource holding a JSON array and converts it with Gson into a list of the given class.
     * @param activity Your current context
     * @param res The resourceID of the json file. This should reside in the /res/raw/* directory and contain an array as the first tag.
     * @param obj The class of the list elements.
     * @return A list of the object you were interested in as a Java List object, or null on failure.
     */
    public static <T> List<T> parseRawFileArray(Context activity, int res, Class<T> obj) {
        // Use res and activity to import the file
        InputStream inputStream = activity.getResources().openRawResource(res);

        // Stays null if opening, reading or parsing throws, so callers must handle null as well as
        // an empty list.
        List<T> jsonObjects = null;
        try {
            jsonObjects = fromJsonList(new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8")),
                    obj);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close the file
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Return the json objects
        return jsonObjects;
    }
    /**
     * This method generically casts the json string as an array of type T and then casts that array to
     * a generic java.util.List object. This method should work for all incoming json strings, as long
     * as they remain paired with a corresponding Class type.
     * @param jsonString A json string that you want to convert to a Java List object
     * @param T Your class type. If you want to convert "tester" : ["my","string"] from json to List object, use String.class. Use the generic type of the object in the List if you have a nested JSON array.
     */
    public static <T> List <T> fromJsonList(String jsonString, Class <T> T) {
        Gson gson = new Gson();
        // Logs the whole JSON text at debug level, once per call.
        Log.d("JsonImporter-List", jsonString);

        // Here we use the Array.newInstance(Class, int) method to create an array. This method though does not create just
        // any ordinary array... it creates an array of runtime type specified by a Class instance. Thus instead of a
        // ClassCastException we get... nothing. Everything works. We now have an array, but a T array. Not an object array
        // as we would expect, but T!
        T[] objects = (T[]) gson.fromJson(jsonString, ((T[]) Array.newInstance(T, 0)).getClass());
        // Here we simply create a list of that object type
        List<T> objectList = new ArrayList<T>();
        // We loop through the array of objects, which you call "objects", and add each element to the list.
        for (int i = 0; i < objects.length; i++) {
            // The array's runtime component type is already T, so this cast cannot fail. An empty
            // JSON array "[]" gives an empty list.
            objectList.add(T.cast(objects[i]));
        }
        // Return that copy
        return objectList;
    }

    /**
     * Logs the Reader object itself, not its JSON text. Reading the text here would consume the
     * stream before Gson sees it. Gson reads from the reader but leaves closing it to the caller.
     */
    public static <T> List <T> fromJsonList(Reader jsonStringIn, Class <T> T) {
        Gson gson = new Gson();
        Log.d("JsonImporter-List", jsonStringIn.toString());
        // Here we use the Array.newInstance(Class, int) method to create an array. This method though does not create just
        // any ordinary array... it creates an array of runtime type specified by a Class instance. Thus instead of a
        // ClassCastException we get... nothing. Everything works. We now have an array, but a T array. Not an object array
        // as we would expect, but T!
        T[] objects = (T[]) gson.fromJson(jsonStringIn, ((T[]) Array.newInstance(T, 0)).getClass());
        // Here we simply create a list of that object type
        List<T> objectList = new ArrayList<T>();
        // We loop through the array of objects, which you call "objects", and add each element to the list.
        for (int i = 0; i < objects.length; i++) {
            objectList.add(T.cast(objects[i]));
        }
        // Return that copy
        return objectList;
    }
    /** Describes the parameterized type List<T> for a wrapped element class. */
    private class ListOfJson<T> implements ParameterizedType {

        /**
         * The only type argument reported for List, so this describes List<wrapped>.
         */
        private Class<?> wrapped;

        public ListOfJson(Class<T> wrapped) {
            this.wrapped = wrapped;
        }

        public Type[] getActualTypeArguments() {
            return new Type[] {wrapped};
        }

        /**
         * Always List, whatever the element class.
         */
        public Type getRawType() {
            return List.class;
        }

        /**
         * List is a top-level type, so it has no owner type.
         */
        public Type getOwnerType(){
      /* Ignore owner type*/
            return null;
        }

    }
}
