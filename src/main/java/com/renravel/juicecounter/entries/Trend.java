/*
 * Pairs a difference with a trend value and formats each for display, the trend through a
 * different F formatter than the difference.
 */
package com.renravel.juicecounter.entries;

import com.renravel.juicecounter.lib.F;

public class Trend {
    public double diff;
    public double trend;

    public Trend(double diff, double trend) {
        this.diff = diff;
        this.trend = trend;
    }

    public String getDiffS() {
        return F.doubleToStringP(diff);
    }

    public String getTrendS() {
        return F.doubleToStringPM(trend);
    }
}
