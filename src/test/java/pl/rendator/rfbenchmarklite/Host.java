/*
 * Stands in under Robolectric for the Android system, the phone and the React Native host around
 * the app, so the app's BridgeModule can be driven as JavaScript would drive it. start() sets up
 * the application, permissions, phone state, GsmService, Parse, a ReactApplicationContext whose
 * event emitter records every event, and the MainActivity, then picks the bridge and the Expo
 * adapter out of the app's packages. call() invokes a bridge method by name and then lets time
 * pass. runUntil pumps the main looper, starts requested services and feeds phone listeners and
 * location until a time limit or an awaited event. Answers and events collect in public lists that
 * the tests read.
 */
package pl.rendator.rfbenchmarklite;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.startup.InitializationProvider;

import com.facebook.react.ReactPackage;
import com.parse.Parse;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.cloud.Util;
import pl.rendator.rfcore.network.TrafficProvider;
import pl.rendator.rfcore.service.GsmService;

/**
 * The start command's host (README): under Robolectric it plays Android, the phone and the React
 * Native host around the app, then calls the BridgeModule methods named by -Dcalls in order,
 * printing each answer and every event sent to JS. The tests start the app through it too.
 * Phone options: -Doperator (MCC+MNC), -DoperatorName, -Dconnection (mobile, wifi or none),
 * -Dlatitude, -Dlongitude.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * Event names in arrival order, with duplicates kept, so tests can check order and slice from
     * a saved size.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Only the latest payload per event name is kept; a repeated event overwrites the earlier one.
     */
    public final Map<String, Object> data = new HashMap<>();
    /**
     * One entry per settled promise, across all calls: the resolved value, or the text "code:
     * message" on rejection. Index 0 is therefore whichever call settled first.
     */
    public final List<Object> answers = new ArrayList<>();
    /**
     * The single promise handed to every bridge method that takes one, which is why answers
     * interleave in call order.
     */
    public final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            answers.add(value);
            System.out.println("answer: " + value);
        }

        @Override
        public void reject(String code, String message) {
            answers.add(code + ": " + message);
            System.out.println("rejected: " + code + ": " + message);
        }
    };
    public MainApplication app;
    public MainActivity activity;
    public BridgeModule bridge;
    public ModuleRegistryAdapter expo;
    public GsmService service;
    /**
     * Pairs of listen flag and listener already informed. Each listener hears each kind once, and
     * a listener registered later is told on the next pass of report.
     */
    private final Set<List<Object>> told = new HashSet<>();
    /**
     * The last simulated location. setPhone sets it and report dereferences it, so setPhone must
     * run before runUntil; start does this.
     */
    private Location fix;

    /** Runs the main looper and the services Android would start, until the time is up or an event came. */
    public void runFor(long millis, String... until) throws InterruptedException {
        // Only events after this index count. With no names given, anyMatch stays false and the
        // loop runs the whole time, so runFor(1000) simply lets one second pass.
        int from = events.size();
        runUntil(millis, () -> List.of(until).stream().anyMatch(events.subList(from, events.size())::contains));
    }

    /** Lets the main looper's time pass with the real one, running the services Android would start. */
    public void runUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time. done is checked before each pass, so if the condition
        // already holds, no pass runs at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            // Each pass advances looper time by 20 ms and then sleeps 20 ms of real time, so
            // looper time roughly follows the real clock. For example, runFor(2000) gives at most
            // about 100 passes.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // At most one requested start is handed to the service per pass, always with flags 0
            // and start id 1. It goes to the single service built in start().
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                service.onStartCommand(started, 0, 1);
            }
            report();
            Thread.sleep(20);
        }
    }

    /** The phone's part Robolectric leaves out: a new listener hears the data connection and signal strength, GPS fixes each second. */
    @SuppressWarnings("unchecked")
    private void report() {
        try {
            TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // ShadowTelephonyManager gives no public way to list listeners by flag, so its method
            // is called through reflection. Any reflection failure becomes an
            // IllegalStateException.
            Method listeners = ShadowTelephonyManager.class.getDeclaredMethod("getListenersForFlags", int.class);
            listeners.setAccessible(true);
            for (int flag : new int[] {PhoneStateListener.LISTEN_DATA_CONNECTION_STATE, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS}) {
                for (PhoneStateListener listener : (Iterable<PhoneStateListener>) listeners.invoke(shadowOf(telephony), flag)) {
                    // The list of flag and listener is the key, so the same listener registered
                    // for both flags is told once for each flag.
                    if (!told.add(List.of(flag, listener))) {
                        continue;
                    } else if (flag == PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) {
                        listener.onSignalStrengthsChanged(telephony.getSignalStrength());
                    } else {
                        // The data connection is always reported as connected, with the network
                        // type from setPhone (LTE).
                        listener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, telephony.getDataNetworkType());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // 1000000000 ns is one second of elapsed realtime since the held location was made.
        if (SystemClock.elapsedRealtimeNanos() - fix.getElapsedRealtimeNanos() >= 1000000000L) {
            // A new copy keeps the coordinates and accuracy but leaves the object already
            // delivered unchanged. It gets fresh wall and elapsed times before it is sent.
            fix = new Location(fix);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
    }

    /** Sets the phone's operator, cells (a registered LTE, a GSM and an NR cell), connection and location fix. */
    public void setPhone(String operator, String operatorName, String connection, double latitude, double longitude) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is MCC followed by MNC. Below, the first three characters become the
        // MCC and the rest the MNC, so "26001" gives 260 and 01; a string shorter than three
        // characters makes substring throw.
        shadowOf(telephony).setNetworkOperator(operator);
        shadowOf(telephony).setNetworkOperatorName(operatorName);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setSimOperatorName(operatorName);
        shadowOf(telephony).setNetworkCountryIso("pl");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // All three cells share this timestamp. Only the LTE cell is marked registered, and it is
        // also the only strength in the SignalStrength set below.
        long now = SystemClock.elapsedRealtimeNanos();
        CellSignalStrengthLte lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).setRssi(-65).setRssnr(10).build();
        shadowOf(telephony).setAllCellInfo(List.of(CellInfoLteBuilder.newBuilder().setRegistered(true).setTimeStampNanos(now)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(operator.substring(0, 3)).setMnc(operator.substring(3))
                        .setCi(123456).setTac(1001).setPci(7).setEarfcn(1300).build()).setCellSignalStrength(lte).build(),
                CellInfoGsmBuilder.newBuilder().setTimeStampNanos(now).setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(2001)
                        .setCid(3001).setArfcn(60).setBsic(5).build()).setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder()
                        .setRssi(-80).setBer(0).build()).build(),
                CellInfoNrBuilder.newBuilder().setTimeStampNanos(now).setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(4001)
                        .setPci(9).setTac(1001).setNrarfcn(636666).build()).setCellSignalStrength(CellSignalStrengthNrBuilder.newBuilder()
                        .setSsRsrp(-90).setSsRsrq(-11).setSsSinr(15).build()).build()));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(lte)).build());
        shadowOf(telephony).setServiceState(ServiceStateBuilder.newBuilder().setOperatorName(operatorName, operatorName, operator).build());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // "none" clears the active network, "wifi" gives TYPE_WIFI, and any other value gives
        // TYPE_MOBILE, always with an LTE subtype and a connected state.
        shadowOf(connectivity).setActiveNetworkInfo("none".equals(connection) ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, "wifi".equals(connection) ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Only callbacks already registered hear the change: onLost for "none", otherwise
        // onAvailable, each with network id 1.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            if ("none".equals(connection)) {
                callback.onLost(ShadowNetwork.newInstance(1));
            } else {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
        // A new GPS location with 10 m accuracy is sent at once. This also restarts the one-second
        // timer that report checks.
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Plays the phone and Android's part (permissions, battery, process lifecycle, the service) and the host's. */
    public Host start() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        // A Util instance bound to a different context means an earlier test in this JVM already
        // started the app.
        if (Util.instance != null && Util.instance.getContext() != app) {
            // Not the JVM's first app: its start builds the SDK anew, as a new process would.
            Util.instance = null;
            try { // and Parse anew, its queue of saves held by the earlier app
                Method destroy = Parse.class.getDeclaredMethod("destroy");
                destroy.setAccessible(true);
                destroy.invoke(null);
                Field initialized = ParseUtils.class.getDeclaredField("initialized");
                initialized.setAccessible(true);
                initialized.set(null, false);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // Runs only in this case, after Util and Parse are cleared, so the app rebuilds them
            // against the new context.
            app.onCreate();
            try { // the process's traffic sampler, whose ticks ended with the earlier test's looper
                // The sampler is cleared after onCreate, so the next use creates one on this
                // test's looper.
                Field sampler = TrafficProvider.class.getDeclaredField("speedSampler");
                sampler.setAccessible(true);
                sampler.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The defaults apply when the system properties are missing: 26001, Local, wifi, 52.2297
        // and 21.0122.
        setPhone(System.getProperty("operator", "26001"), System.getProperty("operatorName", "Local"),
                System.getProperty("connection", "wifi"), Double.parseDouble(System.getProperty("latitude", "52.2297")),
                Double.parseDouble(System.getProperty("longitude", "21.0122")));
        // A sticky battery state with EXTRA_PLUGGED 0, which Android reads as running on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Robolectric.setupContentProvider(InitializationProvider.class, "pl.rendator.rfbenchmarklite.androidx-startup");
        // The service is built once here and runUntil reuses it. The binder registered below comes
        // from the same instance's onBind, so every bind reaches that object.
        service = Robolectric.setupService(GsmService.class);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as Android: only a dead service disconnects
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class),
                service.onBind(new Intent(app, GsmService.class)));
        // The Parse server address comes from the rfcore.parseServer system property and is saved
        // before Parse is initialised.
        ParseUtils.saveParseLink(System.getProperty("rfcore.parseServer"));
        ParseUtils.initParse(app);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Every event the app emits to JS ends up in events and data and is printed.
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> {
            events.add(name);
            this.data.put(name, data);
            System.out.println("event: " + name + " " + data);
        });
        // The activity must exist before onHostResume, which is handed the activity.
        activity = Robolectric.setupActivity(MainActivity.class);
        context.onHostResume(activity);
        // The last ModuleRegistryAdapter found becomes expo. Every native module from every
        // package is cast to BridgeModule, so a package that yields any other module type makes
        // the cast throw, and the last module wins.
        for (ReactPackage reactPackage : app.getReactNativeHost().getPackages()) {
            if (reactPackage instanceof ModuleRegistryAdapter) {
                expo = (ModuleRegistryAdapter) reactPackage;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                bridge = (BridgeModule) module;
            }
        }
        return this;
    }

    /** Calls one bridge method as JS would: `name` or `name:true|false`; waits for a started test to end. */
    public void call(String call) throws Exception {
        // "acceptEula:true" splits into the name and the text "true". A plain name gives a single
        // part.
        String[] parts = call.split(":");
        // Every public method with that name is invoked, overloads included. An unknown name
        // invokes nothing but still waits below.
        for (Method method : BridgeModule.class.getMethods()) {
            if (method.getName().equals(parts[0])) {
                Class<?>[] types = method.getParameterTypes();
                System.out.println("call: " + call);
                // Only zero- or one-parameter methods fit this call. A Promise parameter gets the
                // shared promise; any other parameter gets the parsed boolean and needs the ":"
                // part, or parts[1] throws.
                method.invoke(bridge, types.length == 0 ? new Object[0] : new Object[] {
                        types[0] == Promise.class ? promise : Boolean.parseBoolean(parts[1])});
            }
        }
        // startPerformanceTest may run for up to 180 s and other calls wait 1 s. Either wait ends
        // early on TEST_FINISHED or TEST_CANCELLED.
        runFor(call.equals("startPerformanceTest") ? 180000 : 1000, "TEST_FINISHED", "TEST_CANCELLED");
    }

    @Test
    public void run() throws Exception {
        start();
        // Splits the calls property on whitespace, for example -Dcalls="initializeSdk
        // startPerformanceTest". An unset or blank property yields one empty string, which the
        // check below skips.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (!call.isEmpty()) {
                call(call);
            }
        }
    }
}
