/*
 * Tests the calculation and file-format layers without building any screen. Dta turns a meter's
 * readings into daily interpolated items and monthly rows with sums and costs. IEHelper exports a
 * meter with its readings as JSON and imports it back as a new meter in the same group. The other
 * two tests cover Dta.invalidate on a caller's list and how several readings on one day are
 * attached to that day's entry. The default zone is set to UTC before each test, so the epoch
 * timestamps fall into the expected days and months.
 */
package com.renravel.juicecounter.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renravel.juicecounter.TestSupport;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.entries.IEntry;
import com.renravel.juicecounter.entries.IMonthlyRow;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.meter.IMeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DtaAndExportTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Counts calls of the reload callback given to createFromString; the successful import must
     * call it exactly once.
     */
    private int reloads;

    @Before
    public void utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void dailyValuesAreInterpolatedAndSummedPerMonth() {
        // A bare meter is enough for Dta here; only its tariffs matter: 0.5 per unit plus 12
        // fixed.
        IMeter meter = new IMeter();
        meter.setTarif_costs(0.5);
        meter.setTarif_costs_fix(12);
        // newest first, as the database returns them
        ArrayList<IEntry> readings = new ArrayList<>(Arrays.asList(
                new IEntry("m").setDte(1706832000 + 3600).setValue(130),   // 2024-02-02 01:00
                new IEntry("m").setDte(1706572800 + 7200).setValue(100))); // 2024-01-30 02:00
        Dta dta = new Dta(meter, readings);

        List<Double> daily = new ArrayList<>();
        for (DtaItem d : dta.getDailyItems()) daily.add(d.getValue());
        // Readings of 100 and 130 are three days apart, so the daily items step by 10: 100, 110,
        // 120, 130. The second item is still in January and the third opens February.
        assertEquals(Arrays.asList(100.0, 110.0, 120.0, 130.0), daily);
        assertEquals("2024_01", dta.getDailyItems().get(1).getYearMonthId());
        assertEquals("2024_02", dta.getDailyItems().get(2).getYearMonthId());
        // Difference over all readings is newest minus oldest: 130 - 100 = 30.
        assertEquals(30, dta.getDifferenceAll(), 1e-9);

        List<IMonthlyRow> rows = dta.getMonthlyItems();
        // Monthly rows come newest first, keyed by year_month ids.
        assertEquals("2024_02", rows.get(0).getMonthId());
        assertEquals("2024_01", rows.get(1).getMonthId());
        rows.get(1).calc(c);
        // January closes with the first value of February: 120 - 100
        assertEquals("20", rows.get(1).getSumAsString());
        // Costs add the fixed 12 to the consumption cost: 20 × 0.5 + 12 = 22.
        assertEquals("22", rows.get(1).getSumCostsAsString());
        assertEquals("January 2024", rows.get(1).getMonthYearAsStr());
        // February's row holds its daily values 120 and 130, oldest first.
        assertEquals(Arrays.asList(120.0, 130.0), rows.get(0).getValues());
    }

    @Test
    public void exportedJsonImportsBackAsANewMeterWithItsReadings() {
        IGroup group = TestSupport.group(c, "Home");
        IMeter meter = TestSupport.meter(c, group.getId(), "Power", "kWh");
        meter.setTarif_costs(0.31);
        meter.setMeter_type(IMeter.TYPE_METER_GAS);
        meter.setGas_calorific(11.2);
        meter.update(c);
        TestSupport.reading(c, meter.getId(), "2024-01-30 08:15", 100);
        TestSupport.reading(c, meter.getId(), "2024-02-02 19:45", 130.5);

        // The export leaves out the meter's id, so the import below has to create a new meter with
        // its own id.
        String json = IEHelper.meterAndEntriesAsJsonString(c, meter.getId());
        assertFalse(json.contains(meter.getId()));
        // Returns true on success and calls the reload callback; the last argument is null here.
        assertTrue(IEHelper.createFromString(c, () -> reloads++, json, null));

        assertEquals(1, reloads);
        List<IMeter> meters = DbAdapterAll.meterGetAllForGroup(c, group.getId());
        assertEquals(2, meters.size());
        // Does not rely on list order; the copy is whichever of the two meters has a different id.
        IMeter copy = meters.get(0).getId().equals(meter.getId()) ? meters.get(1) : meters.get(0);
        assertNotEquals(meter.getId(), copy.getId());
        assertEquals("Power", copy.getTitle());
        assertEquals(0.31, copy.getTarif_costs(), 1e-9);
        assertEquals(11.2, copy.getGas_calorific(), 1e-9);
        assertEquals(IMeter.TYPE_METER_GAS, copy.getMeter_type());
        List<IEntry> original = DbAdapterAll.entryAllForMeter(c, meter.getId());
        List<IEntry> imported = DbAdapterAll.entryAllForMeter(c, copy.getId());
        assertEquals(2, imported.size());
        // Compares dates and values pair by pair, which relies on both lists coming back in the
        // same date order.
        for (int i = 0; i < 2; i++) {
            assertEquals(original.get(i).getDte(), imported.get(i).getDte());
            assertEquals(original.get(i).getValue(), imported.get(i).getValue(), 1e-9);
        }

        // Malformed JSON makes createFromString return false rather than throw.
        assertFalse(IEHelper.createFromString(c, () -> reloads++, "{ not json", null));
    }

    @Test
    public void invalidateLeavesTheCallersReadingsAlone() {
        ArrayList<IEntry> readings = new ArrayList<>(Arrays.asList(
                new IEntry("m").setDte(1706832000 + 3600).setValue(130)));
        // The list is handed to invalidate on a different Dta, and the test expects the entry's
        // timestamp unchanged afterwards, so the caller's entries must not be rewritten in place.
        new Dta(new IMeter(), new ArrayList<>()).invalidate(readings);
        assertEquals(1706832000 + 3600, readings.get(0).getDte());
    }

    @Test
    public void everyReadingOfTheOldestDayIsMappedToThatDay() {
        // all readings and each day's highest one, newest first
        List<IEntry> all = Arrays.asList(new IEntry("m").setDte(1706860800).setValue(130),
                new IEntry("m").setDte(1706608800).setValue(100), new IEntry("m").setDte(1706601600).setValue(90));
        List<IEntry> days = Arrays.asList(new IEntry("m").setDte(1706860800).setValue(130),
                new IEntry("m").setDte(1706608800).setValue(100));
        F.entryHelperGroupAllMapping(all, days);
        // The older entry in days stands for a day holding two of the three readings, and after
        // the mapping call getMoreForDay must list both.
        assertEquals(2, days.get(1).getMoreForDay().size());
    }
}
