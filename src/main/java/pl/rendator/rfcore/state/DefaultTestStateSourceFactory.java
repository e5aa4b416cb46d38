/*
 * Dagger-style factory whose get takes a TestManager from the provider and builds a
 * DefaultTestStateSource. The static create and newInstance helpers build the factory and the
 * instance directly.
 */
package pl.rendator.rfcore.state;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.rendator.rfcore.b.testmanager.TestManager;

public final class DefaultTestStateSourceFactory implements Factory<DefaultTestStateSource> {
  private final Provider<TestManager> testManagerProvider;

  public DefaultTestStateSourceFactory(Provider<TestManager> testManagerProvider) {
    this.testManagerProvider = testManagerProvider;
  }

  @Override
  public DefaultTestStateSource get() {
    // Every call builds a new instance, so any singleton scoping has to come from whatever wraps
    // this factory.
    return newInstance(testManagerProvider.get());
  }

  public static DefaultTestStateSourceFactory create(Provider<TestManager> testManagerProvider) {
    return new DefaultTestStateSourceFactory(testManagerProvider);
  }

  public static DefaultTestStateSource newInstance(TestManager testManager) {
    return new DefaultTestStateSource(testManager);
  }
}
