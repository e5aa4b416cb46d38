package pl.rendator.rfbenchmarklite;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;

import pl.rendator.rfbenchmarklite.generated.BasePackageList;
import pl.rendator.sdk.BuildConfig;
import pl.rendator.sdk.SdkFactory;

/**
 * Starts the SDK and gives the React Native host the app's packages.
 */
public class MainApplication extends Application implements ReactApplication {
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return BuildConfig.DEBUG;
        }

        @Override
        public List<ReactPackage> getPackages() {
            return Arrays.asList(
                    new BridgePackage(),
                    new ModuleRegistryAdapter(new BasePackageList().getPackageList()));
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkFactory.init(this, MainActivity.class, true, BuildConfig.DEBUG, true, true);
    }
}
