/*
 * Activity with no members beyond what AppCompatActivity provides.
 */
package com.renravel.juicecounter.charts;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityChartsSummary extends AppCompatActivity {
}
