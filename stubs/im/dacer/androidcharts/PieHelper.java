// Stand-in for im.dacer:AndroidCharts (not served by any registry): one pie slice, as
// CardUsageGroup builds it.
package im.dacer.androidcharts;

public class PieHelper {
    final float percent;
    final int color;

    /**
     * @param percent share of the whole pie, 0 to 100.
     * @param color   ARGB colour of the slice.
     */
    public PieHelper(float percent, int color) {
        this.percent = percent;
        this.color = color;
    }
}
