/*
 * Tests of the measurement service as the v1 manager and the v2 LiveData expose it, against the
 * phone the `Host` simulates. `start` launches the service, optionally binds the activity, and
 * runs until the context is ready plus two seconds. Tests then read the service's state from
 * outside: the notification title, the wake lock, the interval of the first GPS request, the
 * current measurement and cells, the latest stored row and the traffic sample. Binding, power
 * broadcasts and elapsed looper time are the inputs that move the service between its states.
 */
package pl.rendator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTrafficStats;

import pl.rendator.AppSettings;
import pl.rendator.rfbenchmarklite.Host;
import pl.rendator.rfcore.RemoteConfig;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.signal.DataTrafficStats;
import pl.rendator.rfcore.signal.SignalReport;
import pl.rendator.sdk.v1.IMeasurementManager;

/** The measurement service and what it reads from the phone the host plays. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private Host host;
    private IMeasurementManager manager;
    /**
     * The host's activity, used to bind and unbind the service.
     */
    private Activity activity;

    @Before
    public void setUp() {
        host = new Host().start();
        manager = SdkFactory.getInstance().getMeasurementManagerV1();
        activity = host.activity;
    }

    /** Starts the service (and binds the activity) and lets it run until its context is ready, and two seconds more. */
    private void start(boolean bind) throws InterruptedException {
        manager.start();
        if (bind) {
            manager.bindService(activity);
        }
        host.runUntil(20000, () -> RemoteConfig.getInstance().getState().isContextReady());
        host.runFor(2000);
    }

    /**
     * The title of the first notification, or null when none is shown, which is how a stopped
     * service is detected.
     */
    private String notification() {
        List<Notification> shown = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * The interval of the first GPS request the service registered, which reflects its accuracy
     * level.
     */
    private long gpsInterval() {
        return shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    @Test
    public void theServiceRunsThroughItsStates() throws Exception {
        start(false);
        assertEquals(host.app.getString(AppSettings.NOTIFICATION_TEXT_LOW), notification());
        // A connected charger, after 11 s of looper time, gives the high-accuracy text and a held
        // wake lock.
        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(host.app.getString(AppSettings.NOTIFICATION_TEXT_HIGH), notification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Disconnecting reverses both after the same 11 s.
        host.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(host.app.getString(AppSettings.NOTIFICATION_TEXT_LOW), notification());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After 301 s more, unbound and on battery, the GPS request drops to VERY_LOW.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        assertEquals(LocationProvider.Accuracy.VERY_LOW.getInterval(), gpsInterval());
        manager.bindService(activity);
        host.runFor(1000);
        manager.unbindService(activity);
        host.runFor(1000);
        // After `stop` and 3 s, the notification is gone and the service has stopped itself.
        manager.stop();
        host.runFor(3000);
        assertEquals(null, notification());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }

    @Test
    public void aBoundActivityKeepsTheServiceInHighAccuracy() throws Exception {
        start(true);
        assertEquals(host.app.getString(AppSettings.NOTIFICATION_TEXT_HIGH), notification());
        manager.unbindService(activity);
        host.runFor(500);
        assertEquals(host.app.getString(AppSettings.NOTIFICATION_TEXT_LOW), notification());
        // Robolectric records the single unbind, so no connection was unbound twice.
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
    }

    @Test
    public void theCurrentMeasurementIsWhatThePhoneShows() throws Exception {
        pl.rendator.sdk.v2.IMeasurementManager v2 = SdkFactory.getInstance().getMeasurementManagerV2();
        // An empty observer keeps the LiveData active while the service starts.
        v2.getMeasurement().observeForever(m -> { });
        start(true);
        Measurement m = v2.getMeasurement().getValue();
        // Each value must match what the simulated phone shows: operator, code, network and
        // connection type, strength, LAC, CID and latitude.
        assertEquals(List.of("Local", "26001", NetworkType.LTE, ConnectionType.WIFI, "-95", 1001, 123456L, 52.2297),
                List.of(m.operator, m.operatorCode, m.networkType, m.connectionType, m.strength, m.lac, m.cid, m.posLatitude));
        assertEquals("26001", manager.getLastMeasurement().operatorCode);
    }

    @Test
    public void theCellsCarryTheirStrengths() throws Exception {
        pl.rendator.sdk.v2.IMeasurementManager v2 = SdkFactory.getInstance().getMeasurementManagerV2();
        LiveData<JSONArray> cells = v2.getCells();
        LiveData<JSONObject> registered = v2.getRegisteredCell();
        cells.observeForever(c -> { });
        registered.observeForever(c -> { });
        start(false);
        assertEquals(123456, registered.getValue().getInt("ci"));
        assertEquals(-95, registered.getValue().getInt("rsrp"));
        StringBuilder seen = new StringBuilder();
        // Each cell adds its type and dBm, so the expected "4G-952G-805G-90" checks the order too:
        // 4G at -95, 2G at -80, 5G at -90.
        for (int i = 0; i < cells.getValue().length(); i++) {
            seen.append(cells.getValue().getJSONObject(i).getString("type")).append(cells.getValue().getJSONObject(i).getInt("dbm"));
        }
        assertEquals("4G-952G-805G-90", seen.toString());
    }

    @Test
    public void fixesAreTakenAtTheServicesAccuracy() throws Exception {
        start(true);
        // A bound activity gives the HIGH interval, and the first fix comes from the simulated
        // phone, unmocked.
        assertEquals(LocationProvider.Accuracy.HIGH.getInterval(), gpsInterval());
        pl.rendator.rfcore.signal.LocationSnapshot fix = Util.instance.getCellSignalReporter().getUploader().getLocation();
        assertEquals(List.of(52.2297, 21.0122, false, false), List.of(fix.getLatitude().getRawValue(),
                fix.getLongitude().getRawValue(), fix.getFromMock().getRawValue(), fix.getMockEnabled().getRawValue()));
        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(50);
        mock.setMock(true);
        // One second passes before the mock fix is stamped, so its time comes after the earlier
        // fix.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mock.setTime(System.currentTimeMillis());
        mock.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(mock);
        ShadowLooper.idleMainLooper();
        assertTrue(Util.instance.getCellSignalReporter().getUploader().getLocation().getFromMock().getRawValue());
        manager.unbindService(activity);
        // Read right after `unbindService` with no looper run, so the interval falls to LOW during
        // the unbind call itself.
        assertEquals(LocationProvider.Accuracy.LOW.getInterval(), gpsInterval());
    }

    @Test
    public void theServiceRecordsWhatItMeasured() throws Exception {
        start(false);
        SignalReport row = Util.instance.getMeasurementDatabase().getLatestMeasurement();
        assertEquals(List.of(123456L, 52.2297, -95), List.of(row.getCell().getCid().getRawValue(),
                row.getLocation().getLatitude().getRawValue(), row.getSignal().getBestSignal().getValue()));
    }

    @Test
    public void theTrafficIsSampled() throws Exception {
        // Mobile bytes stay at 500000 while total bytes grow by 250000 each second for 4 s, so the
        // computed receive speed must be above zero.
        ShadowTrafficStats.setMobileRxBytes(500000);
        start(false);
        for (int i = 1; i <= 4; i++) {
            ShadowTrafficStats.setTotalRxBytes(i * 250000);
            host.runFor(1000);
        }
        DataTrafficStats traffic = Util.instance.getCellSignalReporter().getUploader().getTraffic();
        assertEquals(500000L, (long) traffic.getMobileRx().getRawValue());
        assertTrue(traffic.getSpeedRx().getRawValue() > 0);
    }
}
