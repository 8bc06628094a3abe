package com.renravel.juicecounter.lib;

import com.renravel.vlib.sys.Dater;

/**
 * One interpolated daily value of Dta. dte is in seconds.
 */
public class DtaItem {
    private final int dte;
    private final double value;

    public DtaItem(int dte, double value) {
        this.dte = dte;
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    /**
     * Key of the month, e.g. "2024_03"; Dta and IMonthlyRow split it on "_".
     */
    public String getYearMonthId() {
        return Dater.unixToDate((long) dte * 1000, "yyyy_MM");
    }

    public int getYear() {
        return Integer.valueOf(Dater.unixToDate((long) dte * 1000, "yyyy"));
    }

    public String toS() {
        return Dater.unixToDate((long) dte * 1000, Dater.SHORT) + ": " + value;
    }
}
