/*
 * Collects stateless static helpers for meter statistics: number formatting, consumption
 * differences, monthly averages, per-step trends, cost formulas with fixed charges, the locale
 * currency code, and the grouping of day entries under parent entries. The difference and average
 * helpers read only the first and last list items as the ends of the range. Single-item lists
 * return that item's raw value, and empty lists return zero or empty labels.
 */
package com.renravel.juicecounter.lib;

import android.content.Context;

import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.Trend;
import com.renravel.juicecounter.meter.IMeter;
import com.rollbar.android.Rollbar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class F {

    public static String doubleToStringP(double val) {
        // At most one decimal and no plus sign, e.g. 2.46 gives "2.5" and -3 gives "-3".
        DecimalFormat df = new DecimalFormat("#.#;-#.#");
        return df.format(val);
    }

    public static String doubleToStringPM(double val) {
        // Always signed with at most two decimals, e.g. 1.5 gives "+1.5" and -0.256 gives "-0.26".
        DecimalFormat df = new DecimalFormat("+#.##;-#.##");
        return df.format(val);
    }

    public static String doubleToString4(double val) {
        // Same with four decimals, e.g. 0.00012 gives "+0.0001".
        DecimalFormat df = new DecimalFormat("+#.####;-#.####");
        return df.format(val);
    }

    /**
     * @param items List<IEntry>
     * @return double: Difference Last - Start. Abs value
     */
    public static double getFullConsumptionDif(final List<IEntry> items) {
        if(items.size() == 0) {
            return 0;
        }

        if(items.size() == 1) {
            return items.get(0).getValue();
        }

        // Middle items are ignored, e.g. readings 100, 180, 150 give 50.
        return Math.abs(items.get(items.size() - 1).getValue() - items.get(0).getValue());
    }

    /**
     * Returns the value, the first date label and the last date label. One entry uses the same
     * month-and-year label in both slots; no entries give "0.0" and empty labels.
     */
    public static String[] getFullConsumptionDifAsS(Context ctx, final List<IEntry> items) {
        if(items.size() == 0) {
            return new String[]{"0.0", "", ""};
        }

        if(items.size() == 1) {
            return new String[]{items.get(0).getValueS(), items.get(0).getDteS("MMM YYYY"), items.get(0).getDteS("MMM YYYY") };
        }

        // Built with String.valueOf, so the value is unformatted, e.g. 12.0, unlike the format
        // helpers above.
        String vStr = String.valueOf(Math.abs(items.get(items.size() - 1).getValue() - items.get(0).getValue()));

        return new String[]{vStr, items.get(0).getDteS("MMM"), items.get(items.size() - 1).getDteS("MMM")};
    }

    /**
     * 1. Difference
     * 2. / (Date diff + 2)
     * 3. * 30.436
     * @param items List<IEntry>
     * @return Month Average
     */
    public static double getMonthAverage(Context ctx, final List<IEntry> items) {
        if(items.size() == 0) {
            return 0;
        }

        if(items.size() == 1) {
            return items.get(0).getValue();
        }

        // Both are absolute values from the first and last items, so list order does not affect
        // the sign.
        double valDiff = getValueDiff(items);
        double daysDiff = getDaysDiff(items);

        // A span under one whole day returns the raw difference unscaled.
        if(daysDiff < 1) {
            return valDiff;
        }

        // Two extra days are added to the day span before scaling to an average month
        return Math.abs(valDiff / (daysDiff+2) * 30.436);
    }

    public static List<Trend> calculateTrends(final List<IEntry> items) {
        List<Trend> trends = new ArrayList<>();
        double last = 0;
        // Walks from the last item back to the first. The last item gets a zero trend, and every
        // other item is compared with the item after it.
        for (int i = items.size() - 1; i >= 0; i--) {
            if(i == items.size() - 1) {
                trends.add(new Trend(0, 0));
                continue;
            }
            IEntry above = items.get(i);
            IEntry below = items.get(i + 1);

            double value = above.getValue() - below.getValue();
            // Seconds converted to fractional days, e.g. 172800 gives 2.0. Equal dates give 0, and
            // the rate then falls back to 0.
            double time = ((above.getDte() - below.getDte()) / 60d / 60d / 24d);
            double current_trend = (time != 0) ? value / time : 0d;

            // Stores the absolute rate and its change from the previous signed rate. last starts
            // at 0, so the first computed change equals its own rate; e.g. 130 two days after 100
            // gives 15.
            trends.add(new Trend(Math.abs(current_trend), current_trend - last));
            last = current_trend;
        }

        // Reversed so trends line up index for index with items.
        Collections.reverse(trends);
        return trends;
    }

    public static double getValueDiff(final List<IEntry> items) {
        return Math.abs(items.get(0).getValue() - items.get(items.size() - 1).getValue());
    }

    public static int getDaysDiff(final List<IEntry> items) {
        // Integer division, so a gap of 1.9 days counts as 1.
        return Math.abs((items.get(0).getDte() - items.get(items.size() - 1).getDte()) / 86400);
    }

    /**
     * Linear tariff: consumption times the unit price plus the meter's yearly fixed charge;
     * calcCostsMonth uses the monthly charge instead.
     */
    public static double calcCostsYear(final IMeter meter, double consumption) {
        return (consumption * meter.getTarif_costs()) + meter.calcFixCostYear();
    }

    public static double calcCostsMonth(final IMeter meter, double consumption) {
        return (consumption * meter.getTarif_costs()) + meter.calcFixCostMonth();
    }

    /**
     * Normal meters multiply consumption by the unit price only. Other types also apply the
     * meter's gas conversion and calorific factors before the yearly fixed charge is added.
     */
    public static double costsWithYearFix(final IMeter meter, double consumption) {
        if(meter.isTypeNormal()) {
            return (consumption * meter.getTarif_costs()) + meter.calcFixCostYear();
        } else {
            return (consumption * meter.getTarif_costs() * meter.getGas_convertion() * meter.getGas_calorific()) + meter.calcFixCostYear();
        }
    }

    public static double costsWithMonthFix(final IMeter meter, double consumption) {
        if(meter.isTypeNormal()) {
            return (consumption * meter.getTarif_costs()) + meter.calcFixCostMonth();
        } else {
            return (consumption * meter.getTarif_costs() * meter.getGas_convertion() * meter.getGas_calorific()) + meter.calcFixCostMonth();
        }
    }

    /**
     * As real Count of Days, eg March month has 31 Days, so 31 * Month Fix / 30.436 + Consumption Price
     * @param meter IMeter
     * @param consumption double
     * @param daysX int
     * @return double
     */
    public static double costsWithDaysFix(final IMeter meter, double consumption, int daysX) {
        // The monthly fixed charge is spread over an average month of 30.436 days, e.g. 30.436 per
        // month over 31 days adds 31.
        double fixPerDay = (meter.calcFixCostMonth() / 30.436);
        if(meter.isTypeNormal()) {
            return (consumption * meter.getTarif_costs()) + (fixPerDay * daysX);
        } else {
            return (consumption * meter.getTarif_costs() * meter.getGas_convertion() * meter.getGas_calorific()) + (fixPerDay * daysX);
        }
    }

    public static String getCurrency(Context ctx) {
        // Returns the ISO currency code of the device locale, not a symbol.
        return NumberFormat.getCurrencyInstance(ctx.getResources().getConfiguration().locale).getCurrency().getCurrencyCode();
    }

    /**
     *
     * This helper maps subitems to their groupitems.
     * The sub days of a group item is a mix for the given days
     *
     * @param all_es List<IEntry>
     * @param parents List<IEntry>
     * @return List<IEntry>
     */
    public static List<IEntry> entryHelperGroupAllMapping(final List<IEntry> all_es, final List<IEntry> parents) {
        // Index into parents: entries are assigned to the most recently matched parent, so all_es
        // and parents must share the same date order.
        int i = 0;

        if(parents.size() > 1) {
            for (IEntry l: all_es) {
                try {
                    IEntry parent = i < parents.size() ? parents.get(i) : null;

                    // A date match moves on to the next parent. For parents A, C and entries A, B,
                    // C, D, the first parent gets A and B, and the second gets C and D.
                    if (parent != null && l.getDte() == parent.getDte()) {
                        parents.get(i).addToMoreForeDay(l);
                        i++;
                    } else {
                        // An entry before any match bumps i to 1 and goes to the first parent;
                        // later entries are then compared with the second parent's date.
                        if (i == 0) {
                            i++;
                        }
                        parents.get(i - 1).addToMoreForeDay(l);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing entry is reported with the index and both sizes, then skipped, and
                    // the loop goes on.
                    Rollbar.instance().error(e, "entryHelperGroupAllMapping, i: " + i + ", all_s: " + all_es.size() + " gr_s: " + parents.size());
                }
            }

            // Returns the same parents list it filled; an empty parents list comes back unchanged.
            return parents;
        } else if(parents.size() == 1) {
            // Special case there is only one month. Assign all days to it
            for (IEntry e: all_es) {
                parents.get(0).addToMoreForeDay(e);
            }

        }
        return parents;
    }
}
