package pl.rendator.rfcore.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.ParseConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.sdk.SdkFactory;

/** The measurement service runs against the local Parse server; what it stores is read back there. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    /**
     * The simulated phone and application; its `runFor` advances the app's time, which is how
     * every wait here lets the service work.
     */
    private Host host;
    private SdkFactory sdk;
    /**
     * Set by `startService`; `stored` reads the device id from it, so it must run first.
     */
    private RemoteConfig.SdkState state;
    /**
     * JUnit builds a new instance per test, so this is each test's own start time, as an ISO-8601
     * instant that the `createdAt` filter compares against.
     */
    private final String began = Instant.now().toString();

    /** Parse REST with the master key; query values are JSON. */
    public static JSONObject rest(String method, String path, String body) throws Exception {
        // Every request goes to the local server. The whole reply is parsed as one JSON object,
        // and `HttpURLConnection` throws on an error status when the input stream is read.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "rfcore-app");
        connection.setRequestProperty("X-Parse-Master-Key", "rfcore-master-key");
        // GET calls pass a null body, so output is enabled only when there is something to send.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The objects of a class stored for this device since the test began. */
    private JSONArray stored(String className) throws Exception {
        // Parse's query syntax: a pointer to this `Device` and `$gte` on a Date. Example: with the
        // test begun at 10:00:00Z, an object from an earlier run at 09:59 is left out.
        String where = "{\"device\":{\"__type\":\"Pointer\",\"className\":\"Device\",\"objectId\":\"" + state.getDevice().getObjectId()
                + "\"},\"createdAt\":{\"$gte\":{\"__type\":\"Date\",\"iso\":\"" + began + "\"}}}";
        // The where clause is URL-encoded because it holds quotes and braces.
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    private void await(BooleanSupplier condition) throws Exception {
        // The condition is checked before any run, so one that already holds costs no time.
        boolean met = condition.getAsBoolean();
        // At most 150 polls of 200 ms, so 30000 ms of host time before the assertion fails.
        for (int i = 0; i < 150 && !met; i++) {
            host.runFor(200);
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    private void awaitStored(String className) throws Exception {
        // Up to 40 rounds of 500 ms, 20000 ms in all, with one REST query per round; it ends
        // without asserting.
        for (int i = 0; i < 40 && stored(className).length() == 0; i++) {
            host.runFor(500);
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new Host().start();
        sdk = SdkFactory.getInstance();
    }

    private void startService() throws Exception {
        // The state is read after `start`, and the wait makes sure the device objectId exists
        // before `stored` or the pointers in tests use it.
        sdk.getMeasurementManagerV2().start();
        state = RemoteConfig.getInstance().getState();
        await(() -> state.isInstallationSaved() && state.getDevice().getObjectId() != null);
    }

    /** The phone's signal and position change, so the service records rows, until the condition holds. */
    private MeasurementDatabase record(BooleanSupplier until) throws Exception {
        startService();
        // A one-element array lets the lambda change the counter, since captured locals must be
        // effectively final.
        int[] step = {0};
        await(() -> {
            step[0]++;
            // Each poll shifts RSRP and latitude so every reading differs. Example: the third poll
            // sets RSRP -93 and latitude 52.233.
            shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90 - step[0]).build())).build());
            host.setPhone("26001", "Local", "mobile", 52.23 + step[0] / 1000.0, 21.02);
            return until.getAsBoolean();
        });
        // Two more seconds of host time pass after the condition holds, before the database is
        // handed back.
        host.runFor(2000);
        return Util.instance.getMeasurementDatabase();
    }

    @Test
    public void theDeviceAndInstallationAreStoredAndTheConfigRead() throws Exception {
        startService();
        // The installation is found by its installationId, and the first result is taken as the
        // only one.
        JSONObject installation = rest("GET", "installations?where=" + URLEncoder.encode("{\"installationId\":\""
                + state.getInstallation().getInstallationId() + "\"}", "UTF-8"), null).getJSONArray("results").getJSONObject(0);
        assertEquals(state.getDevice().getObjectId(), installation.getJSONObject("device").getString("objectId"));
        // The stored device carries the operator code the simulated phone reports.
        assertEquals("26001", rest("GET", "classes/Device/" + state.getDevice().getObjectId(), null).getString("simOperator"));
        String warmUpUrl = rest("GET", "config", null).getJSONObject("params").getString("warmUpUrl");
        // The config value reaches the SDK state asynchronously, so the test polls rather than
        // comparing once.
        await(() -> warmUpUrl.equals(state.getWarmUpUrl()));
    }

    @Test
    public void theHeartbeatCarriesOutAStoredCommand() throws Exception {
        sdk.setEmail("live@rfcore.test");
        startService();
        // `getId` is the `Live` objectId the command below points at, so the test needs it before
        // building the command.
        await(() -> sdk.getId() != null);
        // FEEDBACK (18) when either entry holds: the phone is in airplane mode, it is not.
        String command = rest("POST", "classes/Command", "{\"live\":{\"__type\":\"Pointer\",\"className\":\"Live\",\"objectId\":\""
                + sdk.getId() + "\"},\"test\":18,\"condition\":[{\"airplanemode\":true},{\"airplanemode\":false}]}").getString("objectId");
        // The local refresh action is sent; the test then expects a `Feedback` whose text is "live
        // " followed by the command's objectId.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("pl.rendator.rfcore.live.REFRESH"));
        awaitStored("Feedback");
        assertEquals("live " + command, stored("Feedback").getJSONObject(0).getString("text"));
        assertEquals("live@rfcore.test", rest("GET", "classes/Live/" + sdk.getId(), null).getString("email"));
    }

    @Test
    public void feedbackIsStoredWithTheTelephonyDump() throws Exception {
        startService();
        // The feedback uses a fixed text and carries a dump whose string starts with
        // "TelephonyManager".
        sdk.sendFeedback();
        awaitStored("Feedback");
        JSONObject feedback = stored("Feedback").getJSONObject(0);
        assertEquals("From about page", feedback.getString("text"));
        assertTrue(feedback.getString("telephonyManager").startsWith("TelephonyManager"));
    }

    @Test
    public void theServiceRecordsRowsAndPinsItsObjects() throws Exception {
        MeasurementDatabase database = record(() -> Util.instance.getMeasurementDatabase().countMeasurements() > 0);
        try (Cursor row = database.queryMeasurements(null, null)) {
            row.moveToFirst();
            assertEquals("Local", row.getString(row.getColumnIndexOrThrow("netOperator")));
        }
        // Recording many rows still leaves one `Device` entry in the local database.
        assertEquals(1, database.countEntries("Device"));
    }

    @Test
    public void forceExportUploadsTheRowsAsSignalZip() throws Exception {
        MeasurementDatabase database = record(() -> Util.instance.getMeasurementDatabase().countMeasurements() > 0);
        int rows = database.countMeasurements();
        List<Boolean> ends = new ArrayList<>();
        // Collects the `success` extra of every export-end broadcast, taking false when the extra
        // is missing.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ends.add(intent.getBooleanExtra("success", false));
            }
        }, new IntentFilter("pl.rendator.sdk.export.END"));
        // `forceExport` is retried until it returns true, within `await`'s 150 polls.
        await(sdk::forceExport); // once an autosave export has ended
        awaitStored(Measurement.PARSE_CLASS_NAME);
        JSONObject measurement = stored(Measurement.PARSE_CLASS_NAME).getJSONObject(0);
        // The uploaded count must equal the rows counted before the export.
        assertEquals(rows, measurement.getInt("count"));
        assertTrue(measurement.getJSONObject("data").getString("name").endsWith("signal.zip"));
        // The file at the stored URL is gzip-compressed text, and it must hold one line more than
        // there were rows.
        String csv = new String(new GZIPInputStream(new URL(measurement.getJSONObject("data").getString("url")).openStream()).readAllBytes());
        assertEquals(rows + 1, csv.split("\n").length);
        // At least one export ended, and none reported failure.
        assertTrue(!ends.isEmpty() && !ends.contains(false));
        // Uploaded rows are removed from the local database.
        assertEquals(0, database.countMeasurements());
    }

    @Test
    public void autosaveUploadsTheRowsWhenEnoughAreRecorded() throws Exception {
        Util.instance.getSharedPreferences().edit().putLong("exportDate", 1).commit(); // the last export was long ago
        // Recording goes on until the live provider's export date moves past 1, which shows that
        // an autosave export ran.
        record(() -> RemoteConfig.getInstance().getState().getLiveProvider().getExportDate() > 1);
        awaitStored(Measurement.PARSE_CLASS_NAME);
        assertEquals(11, stored(Measurement.PARSE_CLASS_NAME).getJSONObject(0).getInt("count"));
    }

    @Test
    public void usageStatisticsBecomeAnAppUsage() throws Exception {
        // The regex ".*" matches every package name, so all usage statistics are included.
        rest("PUT", "config", "{\"params\":{\"statInclude\":\".*\"}}");
        ParseConfig.get(); // as cached by an earlier run
        // Without this permission the usage statistics could not be read.
        shadowOf(host.app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        long now = System.currentTimeMillis();
        // One entry for a single package with 42000 ms in the foreground within the last hour.
        shadowOf((UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.maps").setFirstTimeStamp(now - 3600000)
                        .setLastTimeStamp(now - 60000).setTotalTimeInForeground(42000).build());
        startService();
        await(sdk::forceExport);
        awaitStored(AppUsage.PARSE_CLASS_NAME);
        JSONObject app = stored(AppUsage.PARSE_CLASS_NAME).getJSONObject(0).getJSONObject("data").getJSONArray("foregroundTime").getJSONObject(0);
        // The stored `AppUsage` keeps the package name and its foreground time unchanged.
        assertEquals("com.example.maps 42000", app.getString("packageName") + " " + app.getLong("time"));
    }
}
