package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.Context;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.MultiFileCache;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.handler.charts.ChartHandler;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;

import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;

public class ChartHelper {
    /**
     * 1 * 60 * 1000 = 60,000 ms, so the same URL is requested from the server at most once per
     * minute.
     */
    private static final long MIN_TIME_BETWEEN_SERVER_READS = 1 * 60 * 1000;

    private String baseUrl = null;
    private Context context;

    /**
     * This is static, so the "mcc" removal below happens once and applies to every instance. Mcc
     * charts carry the mcc in the URL path instead.
     */
    private static GenericParametersHelper genericParametersHelper = new GenericParametersHelper();
    static {
        genericParametersHelper.removeParameter("mcc");
    }

    private String errorCode;
    private Chart latestChart = null;
    private String latestId = null;
    private long expires = 0;
    private long lastReadFromServer;
    private String lastServerUrl;

    private ChartHandler chartHandler;
    private MultiFileCache cache;

    /**
     * Build the id under which the chart for the specified country is cached.
     *
     * @param cc The country code.
     * @param mcc The mobile country code, used instead of cc if not null.
     * @param listSize The desired number of items for the chart to retrieve.
     * @return The chart id.
     */
    public static String buildChartId(String cc, String mcc, int listSize) {
        log("buildChartId(" + cc + ", " + mcc + ", " + listSize + ")");
        // When mcc is set, cc is ignored. Example: mcc "240", listSize 10, language "en" gives
        // "240-10-en". Because the language is part of the id, a language change reads a different
        // cache entry.
        if (mcc != null) {
            return mcc + "-" + listSize + "-" + AbstractDeviceInfoManager.getInfoManager().getLang();
        } else {
            return cc + "-" + listSize + "-" + AbstractDeviceInfoManager.getInfoManager().getLang();
        }
    }

    /**
     * sacredChartId and maxCacheSize are passed straight to the "chart" MultiFileCache.
     */
    public ChartHelper(Context context, String baseUrl, String sacredChartId, int maxCacheSize) {
        this.context = context;
        this.baseUrl = baseUrl;
        this.chartHandler = new ChartHandler();
        this.cache = new MultiFileCache(context, "chart", maxCacheSize);
        log("Creating new MultiFileCache, base name=chart, maxSize=" + maxCacheSize);
        cache.setSacredId(sacredChartId);
        log("Setting the sacred chart id to: " + sacredChartId);
    }

    /**
     * Both public getters are synchronized because they share the memory cache, expiry and
     * throttle fields.
     */
    public synchronized Chart getChartForMcc(String mcc, int listSize) {
        log("getChartForMcc(" + mcc + ", " + listSize + ")");
        String id = buildChartId(null, mcc, listSize);
        // Example: mcc "240" with listSize 10 gives "mcc/240/tracks/top/10", appended to baseUrl.
        String dynamicUrl = "mcc/" + mcc + "/tracks/top/" + listSize;
        return internalGetChart(id, dynamicUrl);
    }

    public synchronized Chart getChartForCc(String cc, int listSize) {
        log("getChartForCC(" + cc + ", " + listSize + ")");
        String id = buildChartId(cc, null, listSize);
        String dynamicUrl = "cc/" + cc + "/tracks/top/" + listSize;
        return internalGetChart(id, dynamicUrl);
    }

    /**
     * Lookup order is memory, then cache file, then server. Memory holds only the single most
     * recent chart.
     */
    private Chart internalGetChart(String id, String dynamicUrl) {
        log("internalGetChart(" + id + ", " + dynamicUrl + ")");
        long now = System.currentTimeMillis();
        Chart chart;
        // expires always belongs to latestId, so a hit needs both a matching id and an unexpired
        // time.
        if (id.equals(latestId) && now < expires) {
            // We have a chart in memory that hasn't expired.
            log("Chart " + id + " is cached in memory and has not expired. Returning chart from memory.");
            chart = latestChart;
        } else {
            // We're going to load the chart. Read from the cache file first.
            Chart cachedChart = readFromCache(id);
            if (cachedChart != null) {
                // We got a chart from the cache file. See if it has expired.
                expires = findExpires(cachedChart);
                log("expires as a date: " + FeedDateParser.formatDate(expires));
                log(now + " < " + expires + " = " + (now < expires));
                if (now < expires) {
                    // The chart has not expired. Use it.
                    log("Chart " + id + " is read from cache file and has not expired. Returning chart from cache file.");
                    // Save the chart in the memory cache as well.
                    latestId = id;
                    latestChart = cachedChart;
                    return cachedChart;
                } else {
                    log("Chart " + id + " is read from cache file but has expired.");
                }
            }
            // There was no chart in the cache file or it has expired. Load it
            // from the server, unless in airplane mode.
            expires = 0;
            // In airplane mode an error chart is built without contacting the server. The error
            // code doubles as the strings key for its message.
            if (ApplicationManager.getInstance().isInAirplaneMode(context)) {
                errorCode = "errorAirplaneMode";
                chart = new Chart();
                chart.setErrorCode(errorCode);
                chart.setErrorMsg(ApplicationManager.getInstance().getStringsProperty(errorCode));
            } else {
                chart = loadFromServer(dynamicUrl);
            }
            // Only a chart with a title and no error code is written to the cache file.
            if ((chart != null) && (chart.getErrorCode() == null) && (chart.getTitle() != null)) {
                // We have a proper chart. Cache it.
                errorCode = null;
                expires = findExpires(chart);
                writeToCache(id, chart);
                log("Chart " + id + " is read from server and is stored in cache file.");
            } else if (cachedChart != null) {
                // Loading the chart from the server failed. Use the expired chart
                // if any.
                if (chart != null) {
                    // This is either an empty chart or a chart with an error code. Save the
                    // error code in our error code member.
                    errorCode = chart.getErrorCode();
                }
                // A stale file copy is preferred over an error chart.
                chart = cachedChart;
                log("Chart " + id + " is read from server but has an error message so it is not stored in cache file. "
                        + "Returning expired chart from cache file.");
            } else {
                // chart is null only when loadFromServer skipped the request; errorCode then keeps
                // its value from the earlier attempt.
                if (chart != null) {
                    // This is either an empty chart or a chart with an error code. Save the
                    // error code in our error code member.
                    errorCode = chart.getErrorCode();
                }
                // Despite the log text, the error chart is returned here. null is returned only
                // when the server read was skipped.
                log("Chart " + id + " is read from server but has an error message so it is not stored in cache file. Returning null.");
            }
            // Store even unsuccessful results in the memory cache.
            latestId = id;
            // With expires at 0, this entry fails the memory check on the next call.
            latestChart = chart;
        }
        return chart;
    }

    private long findExpires(Chart chart) {
        log("findExpires()");
        long expires;
        if (chart != null && chart.getAgeExpires() != null) {
            expires = FeedDateParser.parseDate(chart.getAgeExpires());
            // Only a non-negative parse result is taken as the expiry.
            if (expires > -1) {
                return expires;
            }
        }
        // This chart doesn't say when it expires. Set the time to "a
        // reasonable future time".
        expires = System.currentTimeMillis() + 20000000;
        return expires;
    }

    private Chart loadFromServer(String dynamicUrl) {
        log("loadFromServer(" + dynamicUrl + ")");
        Chart chart;
        long now = System.currentTimeMillis();
        long timeSinceLastRead = now - lastReadFromServer;
        // Only a repeat of the same URL is throttled, whether or not the previous read succeeded.
        // A different URL is fetched at once and becomes the new throttle target.
        if (dynamicUrl.equals(lastServerUrl) && timeSinceLastRead < MIN_TIME_BETWEEN_SERVER_READS) {
            // Example: 25,000 ms since the last read logs 25 s waited and 35 s until the next
            // read.
            long alreadyWaited = timeSinceLastRead / 1000;
            long timeUntilNext = (MIN_TIME_BETWEEN_SERVER_READS - timeSinceLastRead) / 1000;
            log("Not reading from server. Last read was " + alreadyWaited
                    + " seconds ago and that failed. Next possible server request will be in " + timeUntilNext + " seconds.");
            chart = null;
        } else {
            // The time is stamped before the request, so a slow or failing request still starts
            // the one-minute window.
            lastReadFromServer = System.currentTimeMillis();
            lastServerUrl = dynamicUrl;
            UrlBuilder urlBuilder = new UrlBuilder(baseUrl + dynamicUrl);
            genericParametersHelper.addGenericParameters(urlBuilder, context);
            // This local handler shadows the field, and the error code read below comes from it.
            ChartHandler chartHandler = new ChartHandler();
            chart = chartHandler.getChart(urlBuilder.toString());
            if (chart != null) {
                if (chart.getTitle() != null) {
                    // We received a chart with a title. Sort by rank.
                    if (chart.getItems() != null) {
                        // Sorts ascending by rank. The subtraction orders correctly while ranks
                        // stay far from the int limits.
                        Collections.sort(chart.getItems(), new Comparator<Object>() {
                            public int compare(Object item1, Object item2) {
                                return ((ChartItem) item1).getTrackItem().getRank()
                                        - ((ChartItem) item2).getTrackItem().getRank();
                            }
                        });
                    }
                } else {
                    // We received a chart without a title. Replace it with an error chart.
                    errorCode = "1001";
                    // A chart without a title is treated as failed and replaced by an error chart
                    // with code "1001".
                    chart = new Chart();
                    chart.setErrorCode(errorCode);
                    chart.setErrorMsg(ApplicationManager.getInstance().getStringsProperty(errorCode));
                    log("Reading chart from server failed with error code: " + errorCode);
                }
            } else {
                errorCode = chartHandler.getErrorCode();
                chart = new Chart();
                chart.setErrorCode(errorCode);
                chart.setErrorMsg(ApplicationManager.getInstance().getStringsProperty(errorCode));
                log("Reading chart from server failed with error code: " + errorCode);
            }
        }
        return chart;
    }

    /**
     * Cleared only after a successful server read, so a memory or fresh file hit still returns the
     * previous error.
     */
    public String getErrorCode() {
        return errorCode;
    }

    private Chart readFromCache(String id) {
        log("readFromCache(" + id + ")");
        Chart chart = null;
        // A null stream means there is no cached file for this id.
        InputStream fis = cache.readFile(id);
        if (fis != null) {
            try {
                // A parse failure leaves chart null, so an unreadable file is handled the same as
                // a missing one.
                chart = chartHandler.parseXml(fis);
            } catch (Exception e) {
            }
        }
        return chart;
    }

    private void writeToCache(String id, Chart chart) {
        log("writeToCache(" + id + ")");
        // Recomputed here. For a chart without age_expires this gives a slightly later time than
        // the one getChart computed.
        long expires = findExpires(chart);
        cache.writeFile(id, expires, chartHandler.getChartXmlStream(chart));
    }

    /**
     * Basic logging method following ModelImpl standard
     * @param dbg In information to the caller
     */
    protected static void log( String dbg )
    {
        ModelImpl.log( ChartHelper.class.getSimpleName(), dbg );
    }
}
