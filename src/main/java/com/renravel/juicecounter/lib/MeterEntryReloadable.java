/*
 * Callback that import code uses to make a screen reload its entries.
 */
package com.renravel.juicecounter.lib;

public interface MeterEntryReloadable {

    public void reloadEntries();

}
