// Stand-in for the unimodules React adapter: hands the Expo packages to the React Native host.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

import org.unimodules.core.interfaces.Package;

public class ModuleRegistryAdapter implements ReactPackage {
    private final List<Package> packages;

    public ModuleRegistryAdapter(List<Package> packages) {
        this.packages = packages;
    }

    public List<Package> getPackages() {
        return packages;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
