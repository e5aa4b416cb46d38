package pl.rendator.rfbenchmarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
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
