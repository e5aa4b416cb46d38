/*
 * Dagger Factory for the SIMPLE Reflector binding. It holds providers for the build info and the
 * three implementations and forwards to ReflectorModule.provideReflector. The implementation
 * providers are passed on unopened, so only the one matching sdkVersion is built.
 */
package pl.rendator.rfcore.n;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import pl.rendator.rfcore.BuildInfo;

public final class ReflectorProvideFactory implements Factory<Reflector> {
    private final Provider<BuildInfo> configProvider;
    private final Provider<DefaultReflector> defaultProvider;
    private final Provider<MethodHandleReflector> methodHandleProvider;
    private final Provider<PlainReflector> plainProvider;

    public ReflectorProvideFactory(Provider<BuildInfo> configProvider,
        Provider<DefaultReflector> defaultProvider,
        Provider<MethodHandleReflector> methodHandleProvider,
        Provider<PlainReflector> plainProvider) {
        this.configProvider = configProvider;
        this.defaultProvider = defaultProvider;
        this.methodHandleProvider = methodHandleProvider;
        this.plainProvider = plainProvider;
    }

    public static ReflectorProvideFactory create(Provider<BuildInfo> configProvider, Provider<DefaultReflector> defaultProvider, Provider<MethodHandleReflector> methodHandleProvider, Provider<PlainReflector> plainProvider) {
        return new ReflectorProvideFactory(configProvider, defaultProvider, methodHandleProvider, plainProvider);
    }

    public static Reflector provideReflector(BuildInfo config, Provider<DefaultReflector> defaultProvider, Provider<MethodHandleReflector> handleProvider, Provider<PlainReflector> plainProvider) {
        // checkNotNullFromProvides throws NullPointerException if the module returns null, so null
        // never enters the graph.
        return Preconditions.checkNotNullFromProvides(ReflectorModule.provideReflector(config, defaultProvider, handleProvider, plainProvider));
    }

    @Override
    public Reflector get() {
        // BuildInfo is read from its provider on every get(), so each call re-evaluates the
        // version choice and may build a new reflector.
        return provideReflector(configProvider.get(), defaultProvider, methodHandleProvider, plainProvider);
    }
}
