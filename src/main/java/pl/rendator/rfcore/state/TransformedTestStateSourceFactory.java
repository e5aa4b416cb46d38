/*
 * Dagger-style factory whose get takes a DefaultTestStateSource from the provider and wraps it in
 * a new TransformedTestStateSource. The static create and newInstance helpers build the factory
 * and the instance directly.
 */
package pl.rendator.rfcore.state;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransformedTestStateSourceFactory implements Factory<TransformedTestStateSource> {
  private final Provider<DefaultTestStateSource> sourceProvider;

  public TransformedTestStateSourceFactory(Provider<DefaultTestStateSource> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public TransformedTestStateSource get() {
    // Each call creates a new wrapper, and with it new mapped LiveData objects.
    return newInstance(sourceProvider.get());
  }

  public static TransformedTestStateSourceFactory create(
      Provider<DefaultTestStateSource> sourceProvider) {
    return new TransformedTestStateSourceFactory(sourceProvider);
  }

  public static TransformedTestStateSource newInstance(DefaultTestStateSource source) {
    return new TransformedTestStateSource(source);
  }
}
