/*
 * Supplies DbHelper with the database file name, schema version and model classes.
 */
package com.renravel.vlib.db;

import java.util.List;

public interface DbDefiner{
    String getDbName();
    int getDbVersion();
    List<Class> getItemClasses();
}
