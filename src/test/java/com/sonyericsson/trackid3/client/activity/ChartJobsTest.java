/*
 * Checks the chart screen's region menu, its empty and airplane-mode failure states, and the help
 * and legal screens opened from its options menu. Each test starts from the state Steps.start
 * prepares. Expected text comes from Screen's rendering, where list rows carry a "[row]" prefix.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sonyericsson.trackid3.client.R;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chart of another country, the chart's errors, and its help and legal notices. */
@RunWith(RobolectricTestRunner.class)
public class ChartJobsTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    @Test
    public void theRegionMenuShowsAnotherCountrysChart() {
        ChartActivity chart = Steps.chart();
        Screen.assertShows(chart, "Top tracks - Top 20 - Sweden");
        // Steps.region picks the named country and returns the menu as shown. The test therefore
        // checks both the list of regions, in that order, and the chart that loads for the choice.
        String regions = Steps.region(chart, "United States");
        assertTrue(regions, regions.contains("Region\n  [row] World\n  [row] China\n  [row] Sweden\n"
                + "  [row] United Kingdom\n  [row] United States\n"));
        Screen.assertShows(chart, "Top tracks - Top 20 - United States", "[row] 1 | Hum | The Hertz",
                "[row] 2 | Blip | Square Wave Club", "[row] 3 | Concert A | Tone Poets");
    }

    @Test
    public void aCountryWithoutMatchesShowsAnEmptyChart() {
        ChartActivity chart = Steps.chart();
        Steps.region(chart, "China");
        // China has no chart: the title loses its "Top 20" part, an error line shows, and the
        // adapter holds zero rows.
        Screen.assertShows(chart, "Top tracks - China", "The chart could not be loaded.");
        assertEquals(0, chart.getListAdapter().getCount());
    }

    @Test
    public void inAirplaneModeTheChartShowsAnError() {
        // Airplane mode is set before the chart tab opens, so the tab's first load already fails
        // and raises the dialog awaited below.
        Device.setAirplaneMode(true);
        ChartActivity chart = Steps.chartTab();
        Device.idleUntil(() -> Screen.of(chart).contains("dialog:"));
        Screen.assertShows(chart, "Turn off flight mode to use this service.", "The chart could not be loaded.");
    }

    @Test
    public void helpAndLegalOpenFromTheMenu() {
        ChartActivity chart = Steps.chart();
        // The chart's menu uses R.id.select_help for help, while history's uses R.id.help. Both
        // have R.id.legal, and both legal screens show the same text.
        Steps.menu(chart, R.id.select_help);
        Screen.assertShows(chart, "Help", "Charts");
        Steps.menu(chart, R.id.legal);
        Screen.assertShows(chart, "Legal", "Song ID identifies music with a recording made by this phone.");
    }
}
