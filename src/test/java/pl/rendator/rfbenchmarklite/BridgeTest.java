package pl.rendator.rfbenchmarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.startup.InitializationProvider;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

import pl.rendator.rfcore.cloud.ParseUtils;
import pl.rendator.rfcore.service.GsmService;
import pl.rendator.sdk.SdkFactory;

/** J31, J32: the host asks the app's packages for the bridge and calls it as JS would. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private final List<String> events = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();
    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            answers.add(value);
        }

        @Override
        public void reject(String code, String message) {
            answers.add(code + ": " + message);
        }
    };
    private MainApplication app;
    private BridgeModule bridge;
    private ModuleRegistryAdapter expo;
    private GsmService service;

    /** Runs the main looper and the services Android would start, until the time is up or done. */
    private void runFor(long millis, String until) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !events.contains(until)) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                service.onStartCommand(started, 0, 1);
            }
            Thread.sleep(20);
        }
    }

    /** Plays the phone and Android's part: permissions, battery, process lifecycle, the service. */
    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        Robolectric.setupContentProvider(InitializationProvider.class, "pl.rendator.rfbenchmarklite.androidx-startup");
        service = Robolectric.setupService(GsmService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GsmService.class),
                service.onBind(new Intent(app, GsmService.class)));
        ParseUtils.saveParseLink("http://127.0.0.1:1337/parse/");
        ParseUtils.initParse(app);
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, (name, data) -> events.add(name));
        context.onHostResume(Robolectric.setupActivity(MainActivity.class));
        for (ReactPackage reactPackage : app.getReactNativeHost().getPackages()) {
            if (reactPackage instanceof ModuleRegistryAdapter) {
                expo = (ModuleRegistryAdapter) reactPackage;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                bridge = (BridgeModule) module;
            }
        }
    }

    @Test
    public void theAppHandsTheExpoPackagesToTheHost() {
        assertNotNull(expo);
        assertEquals(12, expo.getPackages().size());
    }

    @Test
    public void aFullTestSendsItsStepsToJs() throws InterruptedException {
        bridge.initializeSdk(promise);
        runFor(2000, "");
        bridge.startPerformanceTest();
        runFor(120000, "TEST_FINISHED");
        List<String> steps = new ArrayList<>(events);
        steps.retainAll(List.of("TEST_STARTED", "PING_STARTED", "DOWNLOAD_STARTED", "UPLOAD_STARTED", "TEST_FINISHED"));
        assertEquals(List.of("TEST_STARTED", "PING_STARTED", "DOWNLOAD_STARTED", "UPLOAD_STARTED", "TEST_FINISHED"), steps);
    }

    @Test
    public void theBridgeAnswersJs() {
        bridge.initializeSdk(promise);
        bridge.getSdkVersion(promise);
        bridge.shouldShowEula(promise);
        bridge.acceptEula(true);
        bridge.shouldShowEula(promise);
        ShadowLooper.idleMainLooper();
        assertEquals(true, answers.get(0));
        assertEquals(SdkFactory.getInstance().getVersionName(), answers.get(1));
        assertEquals(true, answers.get(2));
        assertEquals(false, answers.get(3));
    }
}
