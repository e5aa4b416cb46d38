/*
 * Picks the Reflector bound under SIMPLE by config.sdkVersion: 30 or above gets DefaultReflector,
 * 28 or 29 gets MethodHandleReflector, and lower gets PlainReflector. Only the chosen provider's
 * get() runs.
 */
package pl.rendator.rfcore.n;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;
import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;

@Module
public abstract class ReflectorModule {
    @Provides @Named("SIMPLE")
    static Reflector provideReflector(BuildInfo config, Provider<DefaultReflector> defaultProvider, Provider<MethodHandleReflector> handleProvider, Provider<PlainReflector> plainProvider) {
        return config.sdkVersion >= 30 ? defaultProvider .get()
                                         : config.sdkVersion >= 28 ? handleProvider .get()
                                         : plainProvider.get();
    }
}
