/*
 * Declares the Dagger dependency graph for the core library. It names the modules that supply
 * bindings and the two component dependencies, and it exposes provision methods through which the
 * rest of the app gets test probes, handshakes, SDK manager facades, storage, signal, location and
 * settings objects. Dagger generates the implementation, and objects that a module binds as
 * singletons are created once per component instance and shared by every getter that needs them.
 */
package pl.rendator.rfcore;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Component;

import javax.inject.Singleton;

import pl.rendator.AppSettings;
import pl.rendator.rfcore.action.ActionListener;
import pl.rendator.rfcore.action.ActionSource;
import pl.rendator.rfcore.b.handshake.DownloadHandshake;
import pl.rendator.rfcore.b.handshake.PingTest;
import pl.rendator.rfcore.b.handshake.UploadHandshake;
import pl.rendator.rfcore.b.testmanager.TestManager;
import pl.rendator.rfcore.storage2.MeasurementDatabase;
import pl.rendator.rfcore.storage2.MeasurementExporter;
import pl.rendator.rfcore.live.LiveController;
import pl.rendator.rfcore.location.LocationProvider;
import pl.rendator.rfcore.logging.Logger;
import pl.rendator.rfcore.logging.LoggerProvider;
import pl.rendator.rfcore.n.Reflector;
import pl.rendator.rfcore.n.ReflectorModule;
import pl.rendator.rfcore.parse.autosave.AutoSaveManager;
import pl.rendator.rfcore.parse.check.template.ParseTemplate;
import pl.rendator.rfcore.parse.live.SignalConditionParser;
import pl.rendator.rfcore.permission.PermissionChecker;
import pl.rendator.rfcore.scheduler.Scheduler2;
import pl.rendator.rfcore.service.BillingApi;
import pl.rendator.rfcore.service.GsmServiceConnector;
import pl.rendator.rfcore.signal.CellSignalReporter;
import pl.rendator.rfcore.signal.SignalStore;
import pl.rendator.rfcore.signal.subscription.SubscriptionSourceModule;
import pl.rendator.rfcore.speedtest.probe.HttpGetTest;
import pl.rendator.rfcore.speedtest.probe.HttpPostTest;
import pl.rendator.rfcore.speedtest.probe.UdpPingTest;
import pl.rendator.rfcore.speedtest.probe.UpDownTest;
import pl.rendator.rfcore.speedtest.target.TargetResolver;
import pl.rendator.rfcore.storage.MainThreadPoster;
import pl.rendator.rfcore.tests.StreamingTest;
import pl.rendator.sdk.SdkFactory;
import pl.rendator.sdk.v1.IMeasurementManager;
import pl.rendator.sdk.v1.IPermissionManager;
import pl.rendator.sdk.v1.ISpeedtestManager;
import pl.rendator.sdk.v1.IUserManager;
import pl.rendator.sdk.v1.factory.SdkModule;
import pl.rendator.sdk.v2.impl.MeasurementModule;

/**
 * Singleton scope ties singleton-bound objects to this component's lifetime, so one component
 * instance should be kept for the app. ActionSource and LoggerProvider are component dependencies:
 * their instances must be handed to the generated builder, and their own provision methods become
 * bindings here. Two distinct SignalModule classes are listed, one from the signal.cell package
 * written out in full and one resolving to this package.
 */
@Singleton
@Component(
        modules = {
                AppModule.class,
                SchedulerModule.class,
                ReflectorModule.class,
                SubscriptionSourceModule.class,
                pl.rendator.rfcore.signal.cell.SignalModule.class,
                SdkModule.class,
                MeasurementModule.class,
                SignalModule.class
        },
        dependencies = {
                ActionSource.class,
                LoggerProvider.class
        })
public interface AppComponent {

    //all stuff for exposing
    UdpPingTest        getDetector();
    // Each getter asks the graph for its return type; on an unscoped binding a call builds a new
    // object, while a scoped binding returns the shared instance.
    UpDownTest         getUpDownTest();
    HttpGetTest        getHttpGetTest();
    HttpPostTest       getHttpPostTest();
    DownloadHandshake  getDownloadHandshake();
    UploadHandshake    getUploadHandshake();
    StreamingTest      getStreamingTest();
    SdkFactory         getSdkFactory();
    IPermissionManager getPermissionManager();
    IUserManager       getUserManager();
    IMeasurementManager getMeasurementManager();
    ISpeedtestManager  getSpeedtestManager();
    // The v2 manager types are written out in full because their simple names match the imported
    // v1 interfaces.
    pl.rendator.sdk.v2.IMeasurementManager getMeasurementManagerV2();
    pl.rendator.sdk.v2.ISpeedtestManager getSpeedtestManagerV2();
    // Dagger must find a binding for Void in one of the modules, so calling this resolves that
    // binding; the returned value itself carries no data.
    Void getVoid();
    CellSignalReporter getCellSignalReporter();
    PermissionChecker  getPermissionChecker();
    Reflector          getReflector();
    BuildInfo getBuildInfo();
    AppSettings getAppSettings();
    // Context and SharedPreferences are framework types that Dagger cannot construct itself, so a
    // module or a component dependency must bind them.
    Context getContext();
    RemoteConfig       getRemoteConfig();
    FeedbackReporter getFeedbackReporter();
    SignalStore getSignalStore();
    ActionListener getActionListener();
    Logger getLogger();
    GsmServiceConnector getGsmServiceConnector();
    LocationProvider getLocationProvider();
    MeasurementDatabase getMeasurementDatabase();
    MeasurementExporter getMeasurementExporter();
    SignalConditionParser getSignalConditionParser();
    MainThreadPoster getMainThreadPoster();
    SharedPreferences getSharedPreferences();
    LiveController getLiveController();
    TestManager getTestManager();
    AutoSaveManager getAutoSaveManager();
    ParseTemplate getParseTemplate();
    TargetResolver getTargetResolver();
    Scheduler2 getScheduler2();
    PingTest getPingTest();
    BillingApi getBillingApi();
    void start();
}
