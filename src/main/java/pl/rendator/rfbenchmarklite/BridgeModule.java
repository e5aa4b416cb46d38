package pl.rendator.rfbenchmarklite;

import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.rendator.rfmodulern.TestWatcher;
import pl.rendator.rfmodulern.observable.BaseObservable;
import pl.rendator.sdk.ConnectionType;
import pl.rendator.sdk.Measurement;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.Reason;
import pl.rendator.sdk.v2.IMeasurementManager;
import pl.rendator.sdk.v2.ISpeedtestManager;

/**
 * React Native module that exposes the speed test SDK to JS. Methods that need the SDK return
 * early or resolve empty or null until initializeSdk has succeeded.
 */
public class BridgeModule extends ReactContextBaseJavaModule {
    @Override
    public String getName() {
        return TAG;
    }

    private static final String TAG = BridgeModule.class.getSimpleName();

    private Handler mainLoopHandler;
    private SdkFactory sdkFactory;
    private ReactApplicationContext reactContext;
    private ISpeedtestManager speedtestManager;
    private IMeasurementManager measurementManager;
    private AtomicBoolean sdkInitialized;

    private TestWatcher testWatcher;

    private final BaseObservable<Measurement> measurement;
    private final BaseObservable<Boolean> canStart;
    private final BaseObservable<EnumSet<Reason>> shouldStartReason;

    private ISpeedtestManager.ITest currentTest;
    private boolean shouldStart;

    BridgeModule(ReactApplicationContext context)
    {
        super(context);
        reactContext = context;
        // Observable callbacks are posted to the main thread through this handler.
        mainLoopHandler = new Handler(reactContext.getMainLooper());
        shouldStart = false;
        currentTest = null;
        sdkFactory = SdkFactory.getInstance();
        sdkInitialized = new AtomicBoolean(false);

        measurement = new BaseObservable<Measurement>(mainLoopHandler) {
            @Override
            protected void observableChanged(Measurement observable) {
                networkChanged(observable);
            }
        };

        canStart = new BaseObservable<Boolean>(mainLoopHandler) {
            @Override
            protected void observableChanged(Boolean observable) {
                Log.d(TAG, "Can start " + ((observable == null) ? "unknown" : observable));
                // An unknown (null) state counts as startable. This only starts a test if a manual
                // request is still pending.
                if (observable == null || observable)
                {
                    startWhenReady(false);
                }
            }
        };

        shouldStartReason = new BaseObservable<EnumSet<Reason>>(mainLoopHandler) {
            @Override
            protected void observableChanged(EnumSet<Reason> observable) {
                Log.d(TAG, "Should start " + ((observable == null) ? "unknown" : observable));
            }
        };

    }

    /**
     * The current activity must be an AppCompatActivity, or this cast throws.
     */
    private LifecycleOwner getLifecycleOwner()
    {
        return (AppCompatActivity) getCurrentActivity();
    }

    /**
     * The event string is the enum constant name, so JS listeners must use the same names.
     */
    private void sendEvent(ReactEvent eventName, WritableMap params) {
        Log.d(TAG, eventName.toString() + " -> " + params);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(String.valueOf(eventName), params);
    }

    private WritableMap getLatestSummaryFromSdk()
    {
        WritableMap result = Arguments.createMap();

        // Before initialization this resolves an empty map rather than rejecting.
        if (!sdkInitialized.get())
        {
            return result;
        }

        ISpeedtestManager.TestStatus lastStatus = testWatcher.getLastTestStatus();
        if (lastStatus != null && lastStatus.testResult != null)
        {
            ISpeedtestManager.TestQuality quality = speedtestManager.getQuality(lastStatus.testResult);
            Log.d(TAG, "Test " + lastStatus.testResult + " has quality " + quality);

            result.putString("www", fromQualityAsString(quality.www));
            result.putString("videoSd", fromQualityAsString(quality.videoSd));
            result.putString("videoHd", fromQualityAsString(quality.videoHd));
            result.putString("videoHdCall", fromQualityAsString(quality.hdVideoCall));
            result.putString("voip", fromQualityAsString(quality.voip));
            result.putString("realtimeGame", fromQualityAsString(quality.realtimeGame));
            result.putString("otherGame", fromQualityAsString(quality.game));
        }

        return result;
    }

    /**
     * Lower bounds are exclusive. For example, 91 gives VERY_GOOD, 90 gives GOOD, 61 gives
     * VERY_SUFFICIENT and 60 gives BAD.
     */
    private PerformanceTestSummaryResult fromQuality(int value) {
        if (value > 90) {
            return PerformanceTestSummaryResult.VERY_GOOD;
        } else if (value > 80) {
            return PerformanceTestSummaryResult.GOOD;
        } else if (value > 70) {
            return PerformanceTestSummaryResult.MODERATE;
        } else if (value > 60) {
            return PerformanceTestSummaryResult.VERY_SUFFICIENT;
        } else {
            return PerformanceTestSummaryResult.BAD;
        }
    }

    private String fromQualityAsString(int value)
    {
        return fromQuality(value).toString();
    }

    /**
     * A null measurement still emits an event, with only an empty networkParameters map.
     */
    private void networkChanged(Measurement measurementData) {
        WritableMap map = Arguments.createMap();
        WritableMap networkParameters = Arguments.createMap();
        if (measurementData != null) {
            map.putString("operator", measurementData.operator);
            map.putString("currentTechnology", measurementData.networkType.name);
            map.putString("signal", measurementData.strength);
            map.putString("connectionType", connectionTypeToReactConnectionTypes(measurementData.connectionType));

            if (measurementData.connectionType == ConnectionType.WIFI) {
                // Falls back to "Wifi" when the SDK reports no provider name.
                map.putString("wifiOperator", (measurementData.wifiProvider == null) ? "Wifi" : measurementData.wifiProvider);
                map.putString("wifiSSID", measurementData.wifiSsid);
            }

            if (measurementData.lac != null) {
                // WritableMap has no long type, so both ids are sent as doubles. These are exact
                // up to 2^53.
                networkParameters.putDouble("lac", measurementData.lac.intValue());
            }
            if (measurementData.cid != null) {
                networkParameters.putDouble("cid", measurementData.cid.longValue());
            }
        }
        map.putMap("networkParameters", networkParameters);
        sendEvent(ReactEvent.NETWORK_INFORMATION_UPDATED, map);
    }

    private String connectionTypeToReactConnectionTypes(ConnectionType type) {
        return type.name();
    }

    /**
     * A manual request is latched in shouldStart until a run succeeds. If run() returns null, the
     * flag stays set, so the next startable canRun update retries.
     */
    private synchronized void startWhenReady(boolean manual)
    {
        shouldStart = shouldStart || manual;
        if (!shouldStart)
        {
            return;
        }

        Log.d(TAG, "Trying to run test");

        currentTest = speedtestManager.run();
        if (currentTest == null)
        {
            speedtestManager.stop();
        }
        else
        {
            Log.d(TAG, "Test started");
            testWatcher.start();
            shouldStart = false;
        }
    }

    /**
     * Returns null before initialization or before the first measurement arrives.
     */
    private String getOperatorCodeFromSdk() {
        if (!sdkInitialized.get()) {
            return null;
        }
        Measurement res = measurementManager.getMeasurement().getValue();
        if (res == null) {
            return null;
        }
        return res.operatorCode;
    }

    private String getSdkVersionFromSdk(){
        if(!sdkInitialized.get()){
            return null;
        }
        return sdkFactory.getVersionName();
    }

    /**
     * Needs a current AppCompatActivity. The service binding and every subscription use it as the
     * lifecycle owner. On an exception the promise is rejected.
     */
    @ReactMethod
    public void initializeSdk(final Promise promise) {
        try {
            speedtestManager = sdkFactory.getSpeedtestManagerV2();
            measurementManager = sdkFactory.getMeasurementManagerV2();
            measurementManager.start();
            measurementManager.bindService(getCurrentActivity());

            measurement.subscribe(getLifecycleOwner(), measurementManager.getMeasurement());

            // This subscription may fire right away, but startWhenReady ignores it unless a manual
            // start is pending.
            canStart.subscribe(getLifecycleOwner(), speedtestManager.canRun());
            shouldStartReason.subscribe(getLifecycleOwner(),  speedtestManager.shouldRun());

            testWatcher = new TestWatcher(speedtestManager, getLifecycleOwner(), mainLoopHandler, reactContext);
            sdkInitialized.set(true);

            Log.d("[BridgeModule] INFO", "SDK HAS STARTED: true");
            promise.resolve(true);
        }
        catch (Exception e)
        {
            Log.e(TAG, "error initializing sdk " + e);
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void startPerformanceTest() {
        if (!sdkInitialized.get()) {
            return;
        }
        // The run itself may be deferred until canRun reports true. prepare is called before
        // startWhenReady so it runs before that run request.
        testWatcher.prepare();
        startWhenReady(true);
    }

    @ReactMethod
    public void cancelPerformanceTest() {
        if (!sdkInitialized.get())
        {
            return;
        }
        synchronized (this) {
            shouldStart = false;
        }
        testWatcher.cancel();
    }

    @ReactMethod
    public void canStart(final Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            EnumSet<Reason> reasons = shouldStartReason.getObservable();
            // Only a missing internet connection blocks starting. Other reasons and an unknown
            // (null) set resolve canStart true.
            boolean noConnection = reasons != null && reasons.contains(Reason.NO_INTERNET_CONNECTION);

            map.putBoolean("canStart", !noConnection);
            if (noConnection) {
                map.putString("reason", String.valueOf(ErrorReason.NO_NETWORK_CONNECTION));
            }

            promise.resolve(map);
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getLatestTestSummary(final Promise promise) {
        WritableMap map = null;
        try {
            map = getLatestSummaryFromSdk();
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }


    @ReactMethod
    public void startNetworkInformationBroadcast() {
        if (!sdkInitialized.get()) {
            return;
        }
        // Resubscribes the measurement observable, so it can be called after
        // cancelNetworkInformationBroadcast.
        measurement.subscribe(getLifecycleOwner(), measurementManager.getMeasurement());
    }


    @ReactMethod
    public void cancelNetworkInformationBroadcast() {
        // No initialization check is needed, since the observable exists from construction.
        measurement.cancel();
    }

    @ReactMethod
    public void getOperatorCode(final Promise promise) {
        try {
            promise.resolve(getOperatorCodeFromSdk());
        } catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    @ReactMethod
    public void getSdkVersion(final Promise promise){
        try {
            promise.resolve(getSdkVersionFromSdk());
        }
        catch (Exception e) {
            promise.reject("An error occurred", e.getLocalizedMessage());
        }
    }

    /**
     * The EULA calls work before initializeSdk, since they only use the factory.
     */
    @ReactMethod
    public void shouldShowEula(final Promise promise){
        promise.resolve(sdkFactory.shouldShowEula());
    }

    @ReactMethod
    public void acceptEula(final boolean accepted){
        sdkFactory.acceptEula(accepted);
    }

}
